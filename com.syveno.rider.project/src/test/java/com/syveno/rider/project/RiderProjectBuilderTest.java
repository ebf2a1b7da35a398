/*
 * Checks that plugin.xml and the manifest together declare the project builder under the id and
 * class the code uses, so a rename on either side fails here instead of when Eclipse looks the
 * builder up.
 */
package com.syveno.rider.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Projects name the builder by BUILDER_ID; Eclipse knows it by the bundle's name and the
 * extension's id in plugin.xml.
 */
class RiderProjectBuilderTest {

    @Test
    void builderIsDeclaredUnderBuilderId() throws Exception {
        // Only the first extension element is read, so another extension placed before the
        // builder's would be checked in its place.
        Element extension = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("plugin.xml")).getElementsByTagName("extension").item(0);
        Manifest manifest;
        try (InputStream in = new FileInputStream("META-INF/MANIFEST.MF")) {
            manifest = new Manifest(in);
        }
        // Bundle-SymbolicName may carry directives after a semicolon, such as ";singleton:=true";
        // the split keeps only the name.
        String bundle = manifest.getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];

        assertEquals("org.eclipse.core.resources.builders", extension.getAttribute("point"));
        assertEquals(RiderProjectBuilder.BUILDER_ID, bundle + "." + extension.getAttribute("id"));
        assertEquals(RiderProjectBuilder.class.getName(),
                ((Element) extension.getElementsByTagName("run").item(0)).getAttribute("class"));
    }
}
