/*
 * Shows a modal, resizable dialog stating that a named subscription is needed, with the offerings,
 * preferences and cancel buttons from SubscriptionDialogSupport; unlike the expiry dialogs it
 * takes no date. createDialogArea fills a four-column grid row by row. A warning icon and a
 * centred message share the first row, a picture loaded through the plugin activator fills the
 * whole second row, and a follow-up message fills the third.
 */
package com.syveno.rider.sus.dialog;

import com.syveno.rider.sus.Activator;
import com.syveno.rider.sus.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to indicate that the given feature requires a subscription
 */
public class SubscriptionRequiredDialog extends SubscriptionDialogSupport {
    public SubscriptionRequiredDialog(Shell parentShell, String subscriptionName) {
        super(parentShell, subscriptionName);
    }

    @Override
    protected void configureShell(Shell newShell) {
        // The inherited shell setup runs first so the title and error icon set here take effect
        // over it.
        super.configureShell(newShell);
        String text = NLS.bind(Messages.subscriptionRequiredDialogTitle, getSubscriptionName());
        newShell.setText(text);
        newShell.setImage(Display.getCurrent().getSystemImage(SWT.ICON_ERROR));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout(4, false);
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        composite.setLayout(layout);

        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);
        applyDialogFont(composite);

        Label image = new Label(composite, SWT.NONE);
        image.setImage(Display.getCurrent().getSystemImage(SWT.ICON_WARNING));
        // One column, one row: with the next label spanning the other three columns the first row
        // is full, so the following control starts a new row.
        image.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true, 1, 1));

        String text = NLS.bind(Messages.subscriptionRequiredLabel, getSubscriptionName());
        // The message spans three columns and grabs horizontal space so it stays centred beside
        // the icon when the dialog is resized.
        createLabel(composite, text).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER, GridData.VERTICAL_ALIGN_CENTER, true, false, 3, 1));

        image = new Label(composite, SWT.NONE);
        // The picture is looked up by file name through the activator; the image variable is
        // reused for this second label.
        image.setImage(Activator.getDefault().getImage("subscriptions.jpg"));
        // Grabbing both directions across all four columns lets this picture take up any extra
        // space when the resizable dialog grows.
        image.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL, GridData.VERTICAL_ALIGN_FILL, true, true, 4, 1));

        // The subscription name is bound again into a second message shown below the picture.
        text = NLS.bind(Messages.subscriptionRequiredAfterIconLabel, getSubscriptionName());
        createLabel(composite, text).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL, GridData.VERTICAL_ALIGN_CENTER, true, false, 4, 1));

        return composite;
    }
}
