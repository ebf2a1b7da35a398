/*
 * Reuses the JDT Java builder unchanged under its own class and exposes an identifier.
 */
package com.syveno.rider.project;

import org.eclipse.jdt.internal.core.builder.JavaBuilder;

/**
 * Builder for the Rider project.
 */
@SuppressWarnings("restriction")
public class RiderProjectBuilder extends JavaBuilder {

    /**
     * Equals this class's fully qualified name.
     */
    public static final String BUILDER_ID = "com.syveno.rider.project.RiderProjectBuilder";
}
