/*
 * Reads this mode's Implementation-Version from the META-INF/MODE-SGS.DATA properties resource on
 * the classpath, and main prints it after a CVF-MGS-MODE= prefix.
 */
package fr.cytevio.util.mgs.mode.sgs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class Version {
  public static void main(String[] args) {
    System.out.println("CVF-MGS-MODE="+getVersionFromResource());
  }

  static String getVersionFromResource() {
    try {
      URL resource = Version.class.getClassLoader().getResource("META-INF/MODE-SGS.DATA");
      // The method returns null if the resource is missing, no connection is returned, or reading
      // fails, so getVersion callers may get null.
      if (resource==null) return null;
      URLConnection con = resource.openConnection();
      if (con==null) return null;
      Properties p = new Properties();
      InputStream in = con.getInputStream();
      try {
        p.load(in);
      } finally {
        in.close();
      }
      return p.getProperty("Implementation-Version");
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
