/*
 * Plugs the SGS document mode into the mode framework: create builds a new Loader whose SAXParser
 * is bound to the given connector and response queue, and parse hands each MIME document to that
 * parser.
 */
package fr.cytevio.util.mgs.mode.sgs;

import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.Mode;
import fr.cytevio.util.mgs.internal.ResponseFifo;
import fr.cytevio.util.mgs.internal.mimetools.MimeDocument;
import fr.cytevio.util.mgs.mode.sgs.parser.SAXParser;

/**
 * This class is a factory of mode: it extends {@link fr.cytevio.util.mgs.internal.Mode Mode}.
 * @see SAXParser
 */
public class Loader extends Mode {

  private SAXParser parser;

  public Mode create(ConnectorImpl connector, ResponseFifo queue) {
    Loader loader = new Loader();
    loader.parser = new SAXParser(connector,queue);
    return loader;
  }

  public String getVersion() { return Version.getVersionFromResource(); }

  public int parse(MimeDocument doc) {
    // The parser field is set only inside create, so parse must be called on an instance that
    // create returned.
    return parser.parse(doc);
  }

  public String getName() { return "DOC_SPG"; }

  public void destroy() { }
  
}
