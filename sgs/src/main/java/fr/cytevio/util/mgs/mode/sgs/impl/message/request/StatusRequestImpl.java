/*
 * Builds a one-line STATUS request frame for a single SMID. The frame is rebuilt from the current
 * smid on each getFrame call, so setSmid takes effect at once, and setFrame is empty.
 */
package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.mode.sgs.message.request.StatusRequest;

/**
 * Simple Status request for a Smid
 * @see fr.cytevio.util.mgs.mode.sgs.message.request.StatusRequest
 */
class StatusRequestImpl extends RequestImpl implements StatusRequest {
   private int smid;
   
   StatusRequestImpl(int smid) {
      super();
      this.smid = smid;
   }
   
   public void setFrame() {
   }
   
   public void setSmid(int smid) {
      this.smid = smid;
   }
   
   public int getSmid() {
      return smid;
   }
   
   public String getFrame() {
      // With smid 42 this returns <STATUS SMID="42" /> followed by a newline.
      return "<STATUS SMID=\"" + smid + "\" />\n";
   }
}
