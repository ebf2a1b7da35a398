/*
 * Preference page where a user enters subscriber credentials, fetches or installs a license, and
 * sees the license expiry date and a status word. createContents builds the widgets and ends by
 * calling initializeFields, which loads the saved name and password from PreferenceManager and
 * fills the summary quietly. Both the download and install buttons end by calling
 * showSubscriptionSummary, which reloads the license through Subscriptions and writes the expiry
 * date and status into two text fields. performOk, and Apply through it, saves the name, password,
 * expiry text and status text back to PreferenceManager.
 */
package com.syveno.rider.sus.preferences;

import com.syveno.rider.preferences.PreferenceManager;
import com.syveno.rider.sus.Activator;
import com.syveno.rider.sus.Messages;
import com.syveno.rider.sus.Subscriptions;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class SubscriptionPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Long-style date format for the default locale; it renders the license expiry date shown in
     * txt_expd and later saved by performOk.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

    private Label lbl_name;
    private Label lbl_pass;
    private Label lbl_expd;
    private Text txt_name;
    private Text txt_pass;
    private Text txt_expd;
    /**
     * Hidden status field: never visible, but its text, "EVALUATION", "REGISTERED" or empty, is
     * what performOk saves as the subscriber state.
     */
    private Text txt_stat;
    private Link link;
    private Button btn_download;
    private Button btn_installLicFile;
    private Date expiryDate;

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();

        layout.numColumns = 1;
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        composite.setLayout(layout);
        applyDialogFont(composite);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.syveno.rider.editor.subscribe");

        // Set up the link
        link = new Link(composite, SWT.WRAP);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Only the wrapped part becomes clickable, because Link renders text inside anchor tags as
        // a hyperlink; NLS.bind then inserts it into the surrounding sentence.
        String blueText = String.format("<a>%s</a>", Messages.linkBlueLabelPart);
        String text = NLS.bind(Messages.linkToFuseSourceLabel, blueText);
        link.setText(text);
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                URL url = null;
                try {
                    url = new URL("http://sampleco.example/enterprise-support/support-offerings/");
                } catch (MalformedURLException e1) {
                    // An unparsable address leaves url null, and the check below then opens
                    // nothing.
                    url = null;
                }

                IWebBrowser browser = null;
                IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
                try {
                    browser = support.createBrowser("sampleco.example");
                } catch (PartInitException ex) {
                    ex.printStackTrace();
                }
                // Opening needs both a browser and a parsed address; failures are only printed,
                // and the page stays open, unlike openLink in the dialogs, which closes the dialog
                // after a successful open.
                if (browser != null && url != null) {
                    try {
                        browser.openURL(url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        // subscriber data
        Composite nameComposite = new Composite(composite, SWT.NONE);
        nameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each field row is its own two-column grid with equal widths so labels and fields line up
        // across rows; zero margin width keeps the row flush with the other controls of the outer
        // column.
        layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        nameComposite.setLayout(layout);

        lbl_name = new Label(nameComposite, SWT.NONE);
        lbl_name.setText(Messages.subscriberName);
        lbl_name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        txt_name = new Text(nameComposite, SWT.BORDER);
        txt_name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // subscriber data
        Composite passComposite = new Composite(composite, SWT.NONE);
        passComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        passComposite.setLayout(layout);

        lbl_pass = new Label(passComposite, SWT.NONE);
        lbl_pass.setText(Messages.subscriberPassword);
        lbl_pass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        txt_pass = new Text(passComposite, SWT.BORDER);
        txt_pass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txt_pass.setEchoChar('*');

        // subscriber data
        Composite expdComposite = new Composite(composite, SWT.NONE);
        expdComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        expdComposite.setLayout(layout);

        lbl_expd = new Label(expdComposite, SWT.NONE);
        lbl_expd.setText(Messages.subscriberExpDate);
        lbl_expd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        txt_expd = new Text(expdComposite, SWT.BORDER | SWT.CENTER);
        txt_expd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The expiry date can't be typed; only showSubscriptionSummary fills it from the loaded
        // license.
        txt_expd.setEditable(false);
        txt_expd.setEnabled(false);

        // state
        txt_stat = new Text(composite, SWT.BORDER);
        txt_stat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        txt_stat.setEnabled(false);
        txt_stat.setEditable(false);
        txt_stat.setVisible(false);

        // download button
        btn_download = new Button(composite, SWT.PUSH);
        btn_download.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btn_download.setText(Messages.downloadLicenseLabel);
        btn_download.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                downloadLicense();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        btn_installLicFile = new Button(composite, SWT.PUSH);
        btn_installLicFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btn_installLicFile.setText(Messages.installLicenseLabel);
        btn_installLicFile.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                installLicenseFile();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        // Must follow widget creation, since initializeFields writes into the text fields.
        initializeFields();
        return composite;
    }

    private void initializeFields() {

        txt_name.setText(PreferenceManager.getInstance().loadPreferenceAsString("fuse.subscriber.name"));
        txt_pass.setText(PreferenceManager.getInstance().loadPreferenceAsString("fuse.subscriber.pass"));
        // false suppresses page messages, although a Valid or ExpiresSoon status still clears any
        // error message.
        showSubscriptionSummary(false);
    }

    private void installLicenseFile() {

        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
        dlg.setFileName("license.key");
        dlg.setFilterExtensions(new String[] { "*.key", "*.*" });
        dlg.setFilterNames(new String[] { "Fuse IDE License", "All Files" });
        dlg.setText(Messages.installLicenseFileDialogText);
        // open returns null when the user cancels, leaving the page unchanged.
        String path = dlg.open();
        if (path != null) {
            // Short-circuit: the summary is refreshed only when installation reports success, and
            // the success message needs both steps; an install that returns true followed by an
            // unreadable license still shows the error dialog.
            if (Subscriptions.installLicenseFile(path) && showSubscriptionSummary(true)) {
                MessageDialog.openInformation(getShell(), Messages.licenseInstalledTitle, Messages.licenseInstalledText);
            } else {
                MessageDialog.openError(getShell(), Messages.licenseNotInstalledTitle, Messages.licenseNotInstalledText);
            }
        }
    }

    private void downloadLicense() {
        try {
            String userName = txt_name.getText();
            String password = txt_pass.getText();

            Subscriptions.downloadLicense(userName, password);
            if (!showSubscriptionSummary(true)) {
                // A failed reload becomes an exception so it shares the catch path with download
                // errors and its message appears as the page error.
                throw new Exception("Invalid Fuse IDE key file!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure shows its message as the page error and forces the hidden status to
            // EVALUATION, so a later OK saves that state.
            setErrorMessage(ex.getMessage());
            txt_stat.setText("EVALUATION");
        }
    }

    protected boolean showSubscriptionSummary(boolean showMessage) {
        try {
            Subscriptions subscriptions = Subscriptions.load();
            Date date = subscriptions.getDevExpiryDate();
            if (date != null) {
                txt_expd.setText(dateFormat.format(date));
            } else {
                // A missing expiry date blanks the field rather than keeping an earlier value.
                txt_expd.setText("");
            }
            // A null status makes this switch throw, which the catch turns into a false result;
            // statuses not listed fall to default and count as EVALUATION.
            switch (subscriptions.getDevStatus()) {
            case Expired:
                if (showMessage) {
                    setErrorMessage("The subscription expired. Please contact Sampleco for a renewal!");
                }
                txt_stat.setText("EVALUATION");
                break;
            case Valid:
            case ExpiresSoon:
                // The error is cleared even when showMessage is false, so a valid license removes
                // an earlier download error.
                setErrorMessage(null);
                if (showMessage) {
                    setMessage("Subscription is valid and active.");
                }
                txt_stat.setText("REGISTERED");
                break;
            default:
                if (showMessage) {
                    setErrorMessage("No subscription available.");
                }
                txt_stat.setText("EVALUATION");
            }
            // true means the license loaded, not that it is valid: an expired license still
            // returns true.
            return true;
        } catch (Exception e) {
            Activator.getLogger().warning("Failed to load license file: " + e, e);
            return false;
        }
    }

    @Override
    public boolean performOk() {
        // Saves whatever the widgets hold, so the expiry and status reflect the last summary or
        // download attempt rather than a fresh license check.
        PreferenceManager.getInstance().savePreference("fuse.subscriber.name", txt_name.getText());
        PreferenceManager.getInstance().savePreference("fuse.subscriber.pass", txt_pass.getText());
        PreferenceManager.getInstance().savePreference("fuse.subscriber.expdate", txt_expd.getText());
        PreferenceManager.getInstance().savePreference("fuse.subscriber.state", txt_stat.getText());
        return super.performOk();
    }

    @Override
    protected void performApply() {
        // Apply saves the same four values as OK; the boolean result of performOk is ignored here.
        performOk();
    }

    @Override
    public void init(IWorkbench workbench) {
        // The page store comes from the activator, while performOk writes its values through
        // PreferenceManager.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription(Messages.subscriptionPageDescription);
    }
}
