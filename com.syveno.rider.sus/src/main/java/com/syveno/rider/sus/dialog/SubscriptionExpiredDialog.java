/*
 * Shows a modal, resizable dialog saying that a named subscription has expired, with the
 * offerings, preferences and cancel buttons inherited from SubscriptionDialogSupport. The caller
 * passes the expiry date as an already formatted string, which is only inserted into the message.
 * JFace calls configureShell to set the bound title and an error icon, then createDialogArea to
 * place a warning icon beside the message.
 */
package com.syveno.rider.sus.dialog;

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
 * A dialog to indicate that a subscription has expired
 */
public class SubscriptionExpiredDialog extends SubscriptionDialogSupport {

    /**
     * Formatted expiry date, bound as the second argument of the message pattern and never parsed.
     */
    private final String date;

    public SubscriptionExpiredDialog(Shell parentShell, String subscriptionName, String date) {
        super(parentShell, subscriptionName);
        this.date = date;
    }

    @Override
    protected void configureShell(Shell newShell) {
        // Runs the inherited shell setup first, so the title and image set below override anything
        // it sets.
        super.configureShell(newShell);
        String text = NLS.bind(Messages.subscriptionExpiredDialogTitle, getSubscriptionName());
        newShell.setText(text);
        newShell.setImage(Display.getCurrent().getSystemImage(SWT.ICON_ERROR));
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout(4, false);
        // Dialog-unit conversions use font metrics that Dialog initialises before it calls
        // createDialogArea, so margins scale with the dialog font.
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
        // The icon takes one of the four columns and spans three rows, so the message label, which
        // has no layout data, lands in the next cell of the first row.
        image.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_FILL, false, true, 1, 3));

        String text = NLS.bind(Messages.subscriptionExpiredLabel, getSubscriptionName(), date);
        createLabel(composite, text);

        return composite;
    }
}
