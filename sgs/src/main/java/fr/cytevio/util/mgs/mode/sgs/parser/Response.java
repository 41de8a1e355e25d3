package fr.cytevio.util.mgs.mode.sgs.parser;

import fr.cytevio.util.mgs.internal.StrBuffer;

class Response {
	/**
	 * Stays 0 unless a parsing error sets it to -1.
	 */
	int status = 0;
	/** Number of responses found by the parser */
	int responseNumber = 0;
	StrBuffer errorBuffer = new StrBuffer();
}
