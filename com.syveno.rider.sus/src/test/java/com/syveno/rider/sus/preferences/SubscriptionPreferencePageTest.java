package com.syveno.rider.sus.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syveno.rider.sus.SubscriptionConstants;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The dialogs open Preferences on the page id in SubscriptionConstants; plugin.xml must declare
 * the page under it.
 */
class SubscriptionPreferencePageTest {

    @Test
    void pageIsDeclaredUnderTheIdThatTheDialogsOpen() throws Exception {
        // Reads plugin.xml relative to the working directory and checks only the first page
        // element.
        Element page = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("plugin.xml")).getElementsByTagName("page").item(0);

        assertEquals(SubscriptionConstants.SUBSCRIPTION_PREFERENCES_PAGE_ID, page.getAttribute("id"));
        assertEquals(SubscriptionPreferencePage.class.getName(), page.getAttribute("class"));
    }
}
