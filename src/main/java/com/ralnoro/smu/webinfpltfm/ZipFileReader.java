package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * The ZipFileReader class reads a database ZIP file and logs information about
 * it.
 */

public class ZipFileReader {
   //---------------------------------------------------------------------------
   // Constants
   //---------------------------------------------------------------------------

   /** The filename of the serialized database file. */
   public static final String       DATABASE_SERIALIZATION_FILENAME        = "database.ser";

   //---------------------------------------------------------------------------
   // Program Entry Point
   //---------------------------------------------------------------------------

   /**
    * Reads a database ZIP file and logs the data.
    * 
    * @param args
    *           The command line arguments. The only argument is the path to
    *           the database ZIP file.
    * 
    * @throws IOException
    * @throws ClassNotFoundException
    */

   public static void main(String[] args) throws IOException, ClassNotFoundException {
      // Exactly one argument is accepted, the path to the ZIP file.
      if (1 != args.length) {
         throw new IllegalArgumentException("Specify the absolute path to the database ZIP file.");
      }

      ZipFile zipFile = new ZipFile(args[0]);
      ZipFileReader zipFileReader = new ZipFileReader();

      zipFileReader.readZip(zipFile);
   }

   //---------------------------------------------------------------------------
   // Public Methods
   //---------------------------------------------------------------------------

   /**
    * Reads a database ZIP file and logs the data.
    * 
    * @param zipFile
    *           The database ZIP file.
    * 
    * @throws IOException
    * @throws ClassNotFoundException
    */

   public void readZip(ZipFile zipFile) throws IOException, ClassNotFoundException {
      Logger logger = Logger.getLogger(ZipFileReader.class);
      boolean isDebug = logger.isDebugEnabled();

      ZipEntry entry = zipFile.getEntry(DATABASE_SERIALIZATION_FILENAME);
      ZipEntry propertiesZipEntry = zipFile.getEntry("database.properties");

      ObjectInput input = null;

      try {
         // Skip the two serialized objects at the start of the database file.

         input = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(entry)));
         // Only these two leading objects are read. The rest of the entry is left unread, so this
         // step only checks that they deserialize.
         input.readObject();
         input.readObject();

         // The stream is closed here so that the variable can be reused for each table entry
         // below.
         input.close();

         // Process the properties

         InputStream is = null;

         try {
            is = zipFile.getInputStream(propertiesZipEntry);

            Properties properties = new Properties();
            properties.load(is);

            // The properties are loaded even when debug logging is off, but their keys are sorted
            // and printed only when it is on.
            if (logger.isDebugEnabled()) {
               Set<Object> keySet = properties.keySet();

               List<String> keys = new ArrayList<String>(keySet.size());

               for (Object key : keySet) {
                  // The cast holds because Properties.load only stores String keys.
                  keys.add((String) key);
               }

               SASStringComparator collator = SASCollatorFactory.createCollator();

               Collections.sort(keys, collator);

               for (String key : keys) {
                  logger.debug(key + '=' + properties.get(key));
               }
            }
         } finally {
            if (null != is) {
               try {
                  is.close();
               } catch (IOException ex) {
                  logger.error("Error closing the properties input stream.", ex);
               }
            }
         }

         // Now read the records of each table.

         for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
            entry = entries.nextElement();

            String entryName = entry.getName();

            // Only entries under "tables/" are read as tables. Each one starts with a serialized
            // TableDefinition followed by recordCount times the column count values.
            if (entryName.startsWith("tables/")) {
               input = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(entry)));

               TableDefinition tableDefinition = (TableDefinition) input.readObject();
               int recordCount = tableDefinition.getRecordCount();

               if (isDebug) {
                  logger.debug("Table: " + tableDefinition.getTableName());
               }

               Object data = null;

               for (int i = 1; i <= recordCount; i++) {
                  if (isDebug) {
                     logger.debug("   Record: " + i);
                  }

                  for (ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions()) {

                     // Read the next value.

                     data = input.readObject();

                     if (isDebug) {
                        logger.debug("      " + columnDefinition.getColumnName() + '=' + data);
                     }
                  }
               }

               // Each table stream is closed before the next one is opened, so the finally block
               // only needs to close the most recently opened stream if a read fails.
               input.close();
            }
         }
      } finally {
         // input may already have been closed above. This close covers the path where an exception
         // is thrown.
         if (null != input) {
            try {
               input.close();
            } catch (IOException ex) {
               logger.error("Error closing object input.", ex);
            }
         }
      }
   }
}
