package fr.cytevio.util.mgs.mode.sgs.parser;

/**
 * Define internal constants used by the parser classes.
 */
interface ParserConstants {

	/** Max attributes per tag */
	static final int MAX_ATTRIBUTES = 22;

}
