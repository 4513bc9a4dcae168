/*
 * Reads and writes objects as XML files through XmlSerializer, using field-based property
 * resolution in both directions. loadFile builds a serializer limited to the packages of one
 * FileType, adds that type's tag-to-class mappings when there are any, and then parses the whole
 * file. saveFile serializes any object with a default serializer. Both methods close their stream
 * in a finally block, so the file is released even when parsing or writing throws.
 */
package com.mirevo.smt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kjx.xml.XmlSerializer;

import org.xml.sax.InputSource;

public class FileHelper
{
    public static Object loadFile(File pFile, FileType pFileType)
            throws IOException
    {
        XmlSerializer serializer = new XmlSerializer(pFileType.getPackages());

        // Mappings stay null unless the two-argument constructor ran, and every constant below
        // uses the one-argument form.
        if (pFileType.getMappings() != null)
            serializer.getMappings().putAll(pFileType.getMappings());

        serializer
                .setPropertyResolver(XmlSerializer.FIELD_PROPERTY_RESOLVER);

        FileInputStream input = new FileInputStream(pFile);
        try
        {
            return serializer.xmlToObject(new InputSource(input));
        } finally
        {
            input.close();
        }
    }

    public static void saveFile(Object pContent, File pFile)
            throws IOException
    {
        XmlSerializer serializer = new XmlSerializer();

        serializer
                .setPropertyResolver(XmlSerializer.FIELD_PROPERTY_RESOLVER);

        FileWriter writer = new FileWriter(pFile);
        try
        {
            serializer.objectToXml(pContent, writer);
        } finally
        {
            writer.close();
        }
    }

    public static enum FileType
    {
        /**
         * Each constant lists the packages its files' classes may come from; CONFIGURATION spans
         * three, including the model package that MODEL uses alone.
         */
        CONFIGURATION(new String[]
                {"com.mirevo.smt.config",
                        "com.mirevo.smt.config.library.property",
                        "com.mirevo.smt.core.model"}),
        MODEL(new String[]
                {"com.mirevo.smt.core.model"}),
        STATISTICS(new String[]
                {"com.mirevo.smt.statistics"});

        private String[] packages;
        private Map<String, Class<?>> mappings;

        FileType(String[] pPackages)
        {
            packages = pPackages;
        }

        FileType(String[] pPackages, Object[] pMappings)
        {
            packages = pPackages;
            mappings = convertMappings(pMappings);
        }

        private Map<String, Class<?>> convertMappings(Object[] pMappings)
        {
            Map<String, Class<?>> wMappings = new HashMap<String, Class<?>>();
            // Entries come in pairs: an even index holds the String key and the next index holds
            // its Class, so {"a", X.class, "b", Y.class} yields two entries. An odd-length array
            // throws ArrayIndexOutOfBoundsException on the last key, and a wrong element type
            // throws ClassCastException.
            for (int i = 0; i < pMappings.length; i += 2)
                wMappings.put((String) pMappings[i],
                        (Class) pMappings[i + 1]);

            return wMappings;
        }

        public Map<String, Class<?>> getMappings()
        {
            return mappings;
        }

        public String[] getPackages()
        {
            return packages;
        }
    } // end enum
}
