/*
 * Validates a swarm configuration file against the bundled config.xsd schema, then unmarshals it
 * into a SwarmConfigEntity. The file is opened twice, once for validation and once for
 * unmarshalling, and both streams close when read returns. Any IO, schema or binding failure
 * reaches callers as a SwarmException.
 */
package com.hivemq.swarm.config.remote.xml;

import swarm.SwarmException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.inject.Singleton;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * A convenience singleton class to validate and load swarm configuration.
 *
 */
@Singleton
public class SwarmConfigReader {
    
    /**
     * Loads a swarm configuration file.
     *
     * @param source the file to read the configuration from.
     * @return configuration entity result.
     */
    public @NotNull
    SwarmConfigEntity read(final @NotNull File source) throws SwarmException {
        try {
            // Two separate streams are needed because validation reads the first one to its end.
            // Unmarshalling then starts from the beginning of the second.
            try (final FileInputStream validateStream = new FileInputStream(source);
                 final FileInputStream unmarshalStream = new FileInputStream(source);) {
                // Runs before any binding, so a file that breaks the schema throws SAXException
                // and is never unmarshalled.
                this.validate(new StreamSource(validateStream));
                final JAXBContext context = JAXBContext.newInstance(SwarmConfigEntity.class);
                final Unmarshaller unmarshaller = context.createUnmarshaller();
                // Passing the target class binds the document's root to SwarmConfigEntity.
                // getValue takes the entity out of the JAXBElement wrapper.
                return unmarshaller.unmarshal(new StreamSource(unmarshalStream), SwarmConfigEntity.class).getValue();
            }
        } catch (IOException | JAXBException | SAXException e) {
            // A missing file (FileNotFoundException is an IOException), a schema violation and a
            // binding error all end up here under the same exception type.
            throw new SwarmException(e);
        }
    }

    private void validate(final @NotNull Source source) throws IOException, SAXException {
        final SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // The schema is loaded from the classpath root on each call.
        final Schema schema = sf.newSchema(getClass().getResource("/config.xsd"));
        final Validator validator = schema.newValidator();
        // reject external DTDs and entities so documents referencing them fail validation
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        validator.validate(source);
    }
}
