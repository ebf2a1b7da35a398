package com.syveno.rider.sus.dialog;

import com.syveno.rider.sus.Activator;
import com.syveno.rider.sus.Messages;
import com.syveno.rider.sus.SubscriptionConstants;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Base class for dialogs to indicate a subscription has expired, is required or needs renewal.
 */
public abstract class SubscriptionDialogSupport extends Dialog {
	private final String subscriptionName;

	/**
	 * Constructs a subscription dialog for the given shell and subscription name.
	 * @param parentShell the parent shell of the dialog
	 * @param subscriptionName the name of the subscription
	 */
	public SubscriptionDialogSupport(Shell parentShell, String subscriptionName) {
		super(parentShell);
		this.subscriptionName = subscriptionName;
		// Application modal: the other workbench windows take no input while this is open.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	public String getSubscriptionName() {
		return subscriptionName;
	}

	/**
	 * Creates a link to the subscription preferences with the given label text
	 * @param composite the parent composite
	 * @param text the text of the link
	 */
	protected Link createSubscriptionPreferencesLink(Composite composite, String text) {
		Link link = new Link(composite, SWT.NONE);
		link.setText(text);
		// Spans 3 columns and 3 rows and grabs spare space both ways, so the parent needs a
		// GridLayout.
		link.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER, GridData.VERTICAL_ALIGN_CENTER, true, true, 3, 3));
		link.addSelectionListener(createOpenSubscriptionPreferencesListener());
		return link;
	}

	/**
	 * Creates a selection listener for opening the subscription preferences
	 */
	protected SelectionAdapter createOpenSubscriptionPreferencesListener() {
		return new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // Display.getCurrent is non-null only on the UI thread, where selection events are
                // delivered.
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Display.getCurrent().getActiveShell(), SubscriptionConstants.SUBSCRIPTION_PREFERENCES_PAGE_ID, null, null);
                dialog.open();
			}
            // Default selection, such as pressing Enter, does the same as a click.
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
		};
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// opens the subscription offerings page in a browser
		Button fuseSource = createButton(parent, IDialogConstants.PROCEED_ID, Messages.openFuseSourceButtonLabel, false);
		// PROCEED_ID has no built-in handling in Dialog.buttonPressed, so this listener is the
		// button's only action.
		fuseSource.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                openLink("http://sampleco.example/enterprise-support/support-offerings/");
            }
		});
        // With OK_ID, pressing the button also makes Dialog close this dialog with OK.
        Button preferencesButton = createButton(parent, IDialogConstants.OK_ID, Messages.openSubscriptionPreferencesButtonLabel, false);
        preferencesButton.addSelectionListener(createOpenSubscriptionPreferencesListener());

		// Cancel is the default button, so Enter cancels.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	/**
	 * Creates a label and apply the given text
	 * @param composite the parent composite
	 * @param text the label text
	 * @return the new Label
	 */
	protected Label createLabel(Composite composite, String text) {
	    Label label = new Label(composite, SWT.NO_FOCUS);
	    label.setText(text);
	    return label;
	}
	
	/**
	 * Creates a FormText with the given composite as the parent
	 * @param composite the parent composite to add the FormText to
	 * @param text the text to apply in the form text
	 * @return the new FormText instance
	 */
	protected FormText createFormText(Composite composite, String text) {
	    FormText formText = new FormText(composite, SWT.NO_FOCUS);
	    // The text is parsed as FormText markup, and plain URLs in it become links.
	    formText.setText(text, true, true);
        formText.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent event) {
                Object link = event.getHref();
                // Only links that have an href open; the href goes to openLink unchanged.
                if (link != null) {
                    openLink(link.toString());
                }
            }
        });
	    return formText;
	}
	
	/**
	 * Opens a link in a browser
	 * @param linkUrl the URL to link to
	 */
	protected void openLink(String linkUrl) {
        URL url;
        try {
            // A malformed URL is dropped without logging, and the dialog stays open.
            url = new URL(linkUrl);
        } catch (MalformedURLException e) {
            return;
        }

        IWebBrowser browser = null;
        IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
        try {
            // Browsers are keyed by this id, so later calls reuse the same browser instead of
            // opening another.
            browser = support.createBrowser("sampleco.example");
        } catch (PartInitException e) {
            Activator.getLogger().warning("Could not create browser: " + e, e);
        }
        // url cannot be null here, since the malformed case has already returned.
        if (browser != null && url != null) {
            try {
                browser.openURL(url);
                // The dialog closes only once the page has opened. If opening fails, it stays up.
                close();
            } catch (Exception e) {
                Activator.getLogger().warning("Could not open browser at " + url + ". " + e, e);
            }
        }
    }
}
