/*
 * Starts an OSGi framework in this process, installs and starts the jars holding five library
 * classes, and checks which bundles Activator.start stops and that the Jersey ones run again
 * afterwards.
 */
package com.syveno.rider.sus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.representation.Form;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.ws.rs.core.Cookie;
import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.Constants;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.sun.activation.registries.MailcapFile;

class ActivatorTest {

    @Test
    void startRestartsJerseyClientAndCore(@TempDir Path storage) throws Exception {
        // Takes the first FrameworkFactory on the class path; FRAMEWORK_STORAGE puts the bundle
        // cache in the temporary directory so runs do not share it.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
                .newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            List<Bundle> bundles = new ArrayList<>();
            // Installed in this order, so index 3 is the jar holding Form and index 4 the one
            // holding Client; the last two asserts rely on it.
            for (Class<?> inJar : new Class<?>[] { Cookie.class, JAXBContext.class, MailcapFile.class, Form.class, Client.class }) {
                bundles.add(context.installBundle(inJar.getProtectionDomain().getCodeSource().getLocation().toString()));
            }
            for (Bundle bundle : bundles) {
                bundle.start();
            }
            List<String> stopped = new ArrayList<>();
            // A synchronous listener is called during the stop itself, so the list is complete
            // when start returns and no waiting is needed.
            context.addBundleListener((SynchronousBundleListener) event -> {
                if (event.getType() == BundleEvent.STOPPED) {
                    stopped.add(event.getBundle().getSymbolicName());
                }
            });

            new Activator().start(context);

            // Exactly these two, client before core; any other bundle stopping, or a different
            // order, fails the test.
            assertEquals(List.of("com.sun.jersey.client", "com.sun.jersey.core"), stopped);
            assertEquals(Bundle.ACTIVE, bundles.get(3).getState());
            assertEquals(Bundle.ACTIVE, bundles.get(4).getState());
        } finally {
            // Waits at most 10000 ms for the framework to shut down before the test ends.
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}
