package fr.cytevio.util.mgs.mode.sgs.impl.message.request;

import fr.cytevio.util.mgs.exception.MGSRuntimeException;
import fr.cytevio.util.mgs.internal.StrBuffer;
import fr.cytevio.util.mgs.internal.message.RequestImpl;
import fr.cytevio.util.mgs.message.Request;
import fr.cytevio.util.mgs.mode.sgs.message.request.SMFlood;
import fr.cytevio.util.mgs.mode.sgs.parser.SAXParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <tt>Flood</tt> implementation
 * @see fr.cytevio.util.mgs.mode.sgs.message.request.SMFlood
 */
class SMFloodImpl extends MessageImpl implements SMFlood {
   // Number of entries per split request
   private static final int DEFAULT_SPLIT_SIZE = 1000;

   private static final String XML_QUOTA = " QUOTA=\"";
   private static final String XML_PRIORITY = " PRIORITY=\"";
   private static final String XML_BEGIN_DATE = " BEGIN_DATE=\"";
   private static final String XML_END_DATE   = " END_DATE=\"";
   private static final String XML_BEGIN_HOUR = " BEGIN_HOUR=\"";
   private static final String XML_END_HOUR   = " END_HOUR=\"";
   private static final String XML_BEGIN_DAY = " BEGIN_DAY=\"";
   private static final String XML_END_DAY   = " END_DAY=\"";
   private static final String XML_QUOTES = "\"";
   private static final String XML_BEGIN_FLOOD = "<SM_FLOOD FLOOD_ID=\"";
   private static final String XML_END_FLOOD = "</SM_FLOOD>\n";
   private static final String XML_TO_FOLLOW = "\" TO_FOLLOW=";
   private static final String XML_TO_FOLLOW_YES = XML_TO_FOLLOW + XML_QUOTES + "yes" + XML_QUOTES;
   private static final String XML_SMID = "\t<NUM SMID=\"";
   private static final String XML_MSISDN = "\" MSISDN=\"";
   private static final String XML_BEGIN_MESSAGE =  ">\n\t<MESSAGE xml:space=" + XML_QUOTES + "preserve" + XML_QUOTES + ">";
   private static final String XML_END_MESSAGE = "</MESSAGE>\n" + XML_END_FLOOD;
   private static final String XML_END_FRAME = ">\n";
   private static final String XML_END_FRAME_SLASH = "/>\n";
   private static final String XML_END_FRAME_QUOTES = XML_QUOTES + XML_END_FRAME_SLASH;
   private static final String XML_TO_FOLLOW_NO_END   = XML_TO_FOLLOW + XML_QUOTES + "no" + XML_END_FRAME_QUOTES;
   private static final String XML_TO_FOLLOW_YES_END   = XML_TO_FOLLOW_YES + XML_END_FRAME;
  
   /**
    * The message
    */
   String message;
   /**
    * The Flood id
    */   
   int floodId;
   /** The source file containing numbers */
   String numberPath;
   /**
    * Ordered send list: index 0 is the BeginFlood, then one chunk per block of up to 1000 numbers,
    * then the EndFlood that setFrame appends when toFollowAuto is false.
    */
   private final ArrayList requests = new ArrayList();
   
   private boolean toFollowAuto = false;
   /**
    * -1 here, and null for the dates below, means unset; unset attributes are left out of the
    * frame.
    */
   private int quota = -1;
   private int priority = -1;
   private int beginHour = -1;
   private int endHour = -1;
   private int beginDay = -1;
   private int endDay = -1;
   private Calendar beginDate = null;
   private Calendar endDate = null;

   
   private String floodSource;
   private final BeginFlood beginFlood = new BeginFlood();   
   
   /**
    * Splits the number file into chunks of 1000 lines, keeping for each its first SMID and the
    * byte offset where it starts. E.g. 2500 lines give (1, 0), (1001, offset after line 1000) and
    * (2001, offset after line 2000). An empty file gives no chunk, only the BeginFlood.
    */
   SMFloodImpl(int floodId, String msgPath, String numberPath) throws IOException {
      super();
      this.floodId = floodId;
      this.numberPath = numberPath;
      this.message = getMessage(msgPath);
   
      this.floodSource = "FILE";
      // No setter has run yet, so only the base attributes are written here; setFrame rebuilds
      // them later.
      setFloodAttributesFrame();
      requests.add(beginFlood);
      
      // Read counting number of line
      RandomAccessFile reader = new RandomAccessFile(numberPath, "r");
      String line;
      int lineNumber=1;

      int firstSmid = 1;
      long offset = 0;
      while ((line=reader.readLine()) != null) {
         if (lineNumber % DEFAULT_SPLIT_SIZE == 0) {
            requests.add(new FileFlood(firstSmid, offset));
            firstSmid = lineNumber + 1;
            // The pointer is now just past the last line of this chunk, which is where the next
            // chunk starts.
            offset = reader.getFilePointer();
         }
         lineNumber++;
      }
      reader.close();
      
      // lineNumber is one past the count of lines read
      if ((lineNumber - 1) % DEFAULT_SPLIT_SIZE != 0) {
         // Holds the lines left after the last full chunk, e.g. the last 500 of 2500; skipped when
         // the count is an exact multiple of 1000, zero included.
         requests.add(new FileFlood(firstSmid, offset));
      }

   }
   
   /**
    * Constructor
    * @param floodId the Flood id
    * @param msg the message to send in Flood
    * @param numbers Smid-Msisdn map 
    */
   SMFloodImpl(int floodId, String msg, Map numbers) {
      this.message = msg;
      this.floodId = floodId;
      floodSource = "HASH";
            
      setFloodAttributesFrame();
      requests.add(beginFlood);
      // Chunk membership follows the key iteration order of numbers. 2500 entries give chunks of
      // 1000, 1000 and 500, and an empty map gives none.
      Iterator iterator = numbers.keySet().iterator();
      HashMap littleFlood = new HashMap();
      int entryNumber=0;
      while (iterator.hasNext()) {
         Object key = iterator.next();
         littleFlood.put(key, numbers.get(key));
         entryNumber++;
         if (entryNumber % DEFAULT_SPLIT_SIZE ==0) {
            // Cloned because littleFlood is cleared and reused for the next chunk. The final chunk
            // below is passed without a copy, since nothing reuses it.
            requests.add(new MapFlood((Map)littleFlood.clone()));
            littleFlood.clear();
         }
      }
      if (entryNumber % DEFAULT_SPLIT_SIZE !=0) {
         requests.add(new MapFlood(littleFlood));
      }
   }
   
   /**
    * Set first Smid for Request coming from File
    * @param smid the first smid
    */
   public void setFirstSmid(int smid) {
      // Index 0 (BeginFlood) is skipped, and so is the EndFlood that submit may have appended;
      // every chunk between is a FileFlood for a flood built from a file.
      for (int i=1; i<requests.size(); i++) {
         if (requests.get(i) instanceof FileFlood) {
            ((FileFlood)requests.get(i)).setFirstSmid(smid);
         }
      }
   }
   
      
   /**
    * Is there other Flood requests to follow
    * @return true if it is the end of a Flood, false if not.
    */
   public boolean getToFollowAuto() {
      return this.toFollowAuto;
   }
   
   /**
    * Tell Automaton to add a End of Flood ( for simpler Command )
    * @param on the end auto mode
    */
   public void setToFollowAuto(boolean on) {
      this.toFollowAuto = on;
   }
   
   /**
    * Get the SMSC quota
    * @return the quota
    */
   public int getQuota() {
      return quota;
   }
   /**
    * SMSC quota for Flood
    * @param v the quota
    */
   public void setQuota(int v) {
      quota = v;
   }
   
   /**
    * Get the priority of Flood
    * @return the priority
    */
   public int getPriority() {
      return priority;
   }
   /**
    * Set the Flood priority
    * @param v the priority
    */
   public void setPriority(int v) {
      priority = v;
   }
   
   /**
    * Get Flood begin date
    * @return the start date
    */
   public Calendar getBeginDate() {
      return beginDate;
   }
   /**
    * Set Flood begin date
    * @param date the begin date 
    */
   public void setBeginDate(Calendar date) {
      beginDate = date;
   }
   
   /**
    * Get Flood end date
    * @return the end date
    */
   public Calendar getEndDate() {
      return endDate;
   }
   /**
    * Set Flood end date
    * @param date the end date
    */
   public void setEndDate(Calendar date) {
      endDate = date;
   }
   
   /**
    * Get begin Flood Hour
    * @return the begin hour
    */
   public int getBeginHour() {
      return beginHour;
   }
   /**
    * Set the begin flood hour
    * @param v the begin hour
    */
   public void setBeginHour(int v) {
      beginHour = v;
   }
   
   /**
    * Get flood end hour
    * @return the end hour
    */
   public int getEndHour() {
      return endHour;
   }
   
   /**
    * Set the flood end hour
    * @param v the end hour
    */
   public void setEndHour(int v) {
      endHour = v;
   }
   
   /**
    * Get the begin day if any
    * @return the beginning day
    */
   public int getBeginDay() {
      return beginDay;
   }
   /**
    * Set the beginning day of Flood
    * @param v the beginning day
    */
   public void setBeginDay(int v) {
      beginDay = v;
   }
   
   /**
    * Get the end day of the flood
    * @return the end day
    */
   public int getEndDay() {
      return endDay;
   }
   /**
    * Set the end day of Flood
    * @param v the end day
    */
   public void setEndDay(int v) {
      endDay = v;
   }
      
   /**
    * Get the unique ID number of Flood
    * @return the id
    */
   public int getFloodid() {
      return floodId;
   }
   
   /**
    * Set the Flood Id number
    * @param v the ID
    */
   public void setFloodId(int v) {
      floodId = v;      
   }
   
   /**
    * Get Message from file.
    * @param msgPath the path to the message file
    */
   private String getMessage(String msgPath) throws IOException {
      BufferedReader messageReader = new BufferedReader(new FileReader(new File(msgPath)));
      String line;
      // Lines are joined with "\n" and the result trimmed, so leading and trailing blank lines and
      // spaces are dropped; an empty file gives an empty message.
      String msg="";
      while ((line = messageReader.readLine()) != null) {
         msg +=line+"\n";
      }
      messageReader.close();
      return msg.trim();
   }   
      
   /**
    * Set the Attribute part
    */
   public void setFrame() {
      // Each call with toFollowAuto false appends an EndFlood after the chunks already queued,
      // closing the flood with TO_FOLLOW="no".
      if (toFollowAuto == false) {
         requests.add(new EndFlood());
      }
      // Rebuilt here so values given to the setters after construction reach the BeginFlood frame.
      setFloodAttributesFrame();
      beginFlood.setAttributeFrame(attributesFrame);      
   }
   
   /**
    * Get the different parts of Flood i.e :
    * -Begin flood
    * -List of request
    * -End flood
    */
   public Request[] get() {
      Request[] reqs = new Request[requests.size()];
      Object[] reqArray = requests.toArray();
      for (int i=0; i<requests.size(); i++) {
         reqs[i] = (Request) reqArray[i];
      }
      return reqs;
   }
   
   /**
    * Attributes are appended in a fixed order, each only when set; e.g. a quota of 5 adds
    * QUOTA="5".
    */
   private void setFloodAttributesFrame() {
      super.setAttributeFrame();
      if (quota != -1) {
         attributesFrame.append(XML_QUOTA + quota + XML_QUOTES);
      }
      if (priority != -1) {
         attributesFrame.append(XML_PRIORITY + priority + XML_QUOTES);
      }
      if (beginDate != null) {
         attributesFrame.append(XML_BEGIN_DATE + SAXParser.toTimestamp(beginDate) + XML_QUOTES);
      }
      if (endDate != null) {
         attributesFrame.append(XML_END_DATE + SAXParser.toTimestamp(endDate) + XML_QUOTES);
      }
      if (beginHour != -1) {
         attributesFrame.append(XML_BEGIN_HOUR + beginHour + XML_QUOTES);
      }
      if (endHour != -1) {
         attributesFrame.append(XML_END_HOUR + endHour + XML_QUOTES);
      }
      if (beginDay != -1) {
         attributesFrame.append(XML_BEGIN_DAY + beginDay + XML_QUOTES);
      }
      if (endDay != -1) {
         attributesFrame.append(XML_END_DAY + endDay + XML_QUOTES);
      }
      beginFlood.setAttributeFrame(attributesFrame);
   }
   
      ////////////////////////////////////////////////
      /////                                    ///////
      ///////           Internal Classes       ///////
      /////                                    ///////
      ////////////////////////////////////////////////  
   
   /**
    * the Begin of Flood request
    */
   private class BeginFlood extends RequestImpl {
      StrBuffer attributes;
      
      private BeginFlood() {
         super();
      }
      
      public void setFrame() {
      }
      
      public void setAttributeFrame(StrBuffer attributes) {
         this.attributes = attributes;
      }

      public String getFrame() {
         // TO_FOLLOW is always "yes" here, so the flood stays open for the chunks. floodId and
         // message are read at call time, so a setFloodId before sending changes this frame.
         return XML_BEGIN_FLOOD + floodId+XML_TO_FOLLOW_YES+ attributes.toString() + XML_BEGIN_MESSAGE + toXML(message) + XML_END_MESSAGE;
      }
   }

   /**
    * The end Flood request
    */
   private class EndFlood extends MessageImpl {
      EndFlood() {
         super();
         // Built once, with the floodId current when setFrame ran, e.g. <SM_FLOOD FLOOD_ID="7"
         // TO_FOLLOW="no"/>; a later setFloodId does not change it.
         frameToSend = SMFloodImpl.XML_BEGIN_FLOOD + floodId+SMFloodImpl.XML_TO_FOLLOW_NO_END;
      }
      
      public void setFrame() {
      }
      
      public String getFrame() {
         return frameToSend;
      }
   }
   
   /**
    * Flood with a Map of SMID and Msisdn.
    */
   private class MapFlood extends MessageImpl {
      private Map numbers;
   
      
      MapFlood(Map numbers) {
         this.numbers = numbers;
      }
      
      public void setFrame() {
      }
   
      public String getFrame() {
         StrBuffer frame = new StrBuffer();
         frame.append(XML_BEGIN_FLOOD+floodId+XML_TO_FOLLOW_YES_END);
         Iterator iterator = numbers.keySet().iterator();
         while(iterator.hasNext()) {
            Object smid = iterator.next();
            Object msisdn = numbers.get(smid);
            // One NUM element per entry, in map iteration order, e.g. <NUM SMID="12"
            // MSISDN="..."/>.
            frame.append(XML_SMID+smid+XML_MSISDN+msisdn+XML_END_FRAME_QUOTES);
         }
         frame.append(XML_END_FLOOD);
         return frame.toString();
      }
   }

   /**
    * Send Flood with file containing number
    */
   private class FileFlood extends MessageImpl {
      private long offset;
      private int firstSmid;
      private int fileFirstSmid;
      FileFlood(int firstSmid, long offset) {
         fileFirstSmid = 0;
         this.firstSmid = firstSmid;
         this.offset = offset;
      }
      
      public void setFrame() {
      }
      
      /**
       * Set the File first smid: the first number of the file gets this smid
       * @param smid the file smid
       */
      public void setFirstSmid(int smid) {
         fileFirstSmid = smid - 1;
      }
      
      public String getFrame() {
         StrBuffer frame = new StrBuffer();
         try {
            frame.append(XML_BEGIN_FLOOD+floodId+XML_TO_FOLLOW_YES_END);

            // The number file is opened again at send time, so whatever it holds then is what gets
            // sent, read from the offset found at construction.
            RandomAccessFile reader =  new RandomAccessFile(numberPath, "r");
            reader.seek(offset);
            String line;
            int lineNumber = 0;
            
            // Stops at 1000 lines or at end of file, whichever comes first, so the last chunk may
            // be shorter.
            while ((line=reader.readLine()) != null && lineNumber < DEFAULT_SPLIT_SIZE) {
               // fileFirstSmid shifts every chunk alike: with setFirstSmid(100), the chunk
               // starting at 1001 sends SMIDs 1100 to 2099.
               int smid = fileFirstSmid + firstSmid + lineNumber;
               frame.append(XML_SMID+smid+XML_MSISDN+line+XML_END_FRAME_QUOTES);
               lineNumber++;
            }
            reader.close();
            frame.append(XML_END_FLOOD);
         } catch (IOException e) {
            // The IOException is rethrown unchecked because getFrame declares no checked
            // exception.
            throw new MGSRuntimeException("Flood "+floodId+" could to be sent: "+e.getMessage());  
         }
         return frame.toString();
      }   
   }
}
