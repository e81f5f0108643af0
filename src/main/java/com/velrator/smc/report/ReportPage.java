/*
 * A modal dialog that lets the user pick which report sections to print, which output formats to
 * write (PDF, text, and XML only for the RCar device family), the PDF font and an output folder,
 * and then drives report generation. The checkbox tree mirrors a ReportItem tree: each TreeItem
 * holds its ReportItem as data, a click updates the model first through ReportItem.setSelected,
 * and handleChild and handleParent then copy the model's checked and grayed state back onto the
 * tree. A FileGenIndicator is shared state: the format checkboxes write it, and refreshOKButton,
 * okPressed and doGenerateReport read it. doGenerateReport reads the path, project name and font
 * fields that were set while the dialog was open.
 */
package com.velrator.smc.report;

import com.velrator.smc.report.common.ReportUtility;
import com.velrator.smc.report.common.SectionItem;
import com.velrator.smc.service.message.IMessageService;
import com.velrator.smc.service.platform.IPlatformService;
import com.velrator.smc.service.platform.IPlatformServiceEntry;
import com.velrator.smc.service.project.ISMCProject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;

/**
 * 报告设置页面
 * ReportPage
 */
public class ReportPage extends TitleAreaDialog {

    /**
     * Tree of report items.
     */
    private Tree treeView;

    /**
     * Enable OK button inidcator.
     */
    private boolean isBtnOkEnable;

    /**
     * Path string.
     */
    private String txtPathStr;

    /**
     * Path control.
     */
    private Text txtPath;

    /**
     * 项目。
     */
    private Object project;

    /**
     * OK button.
     */
    private Button btnOk;

    /**
     * Print all sections radio button.
     */
    private Button radioSelectAll;

    /**
     * select font.
     */
    private Link selectFont;


    /**
     * Current working folder.
     */
    private String currentDir;

    /**
     * Project name.
     */
    private String projectName;

    /**
     * Items to be reported.
     */
    private ReportItem rItems;

    /**
     * Encode ID
     */
    private String encodeID;

    /**
     * TTC font uri.
     */
    private String fontURI;

    /**
     * TTC font postscript name.
     */
    private String fontPSName;

    /**
     * Preview font name.
     */
    private String previewFont;

    /**
     * Generate file indicator
     */
    private FileGenIndicator indicator;
    /**
     * 产品族
     */
    private String deviceFamily;


    /**
     * Font created in getDefaultFont and owned by this dialog; close() disposes it.
     */
    private Font defaultFont;

    /**
     * Report name.
     */
    private static final String REPORT_NAME = "report";

    /**
     * RCar device family name.
     */
    private static final String RCAR = "RCar";

    /**
     * Japanese font names.
     */
    private static final String[] JP_FONTS = { "MS PGothic Regular", "MS Gothic Regular", "MS UI Gothic Regular", "Yu Gothic Regular", "Yu Gothic UI Regular", "MS Mincho Regular", "MS PMincho Regular" };

    /**
     * Simplified Chinese font names.
     */
    private static final String[] SCN_FONTS = { "Microsoft YaHei Regular", "Microsoft YaHei UI Regular", "SimSun Regular", "SimHei Regular", "SimSun-ExtB Regular" };

    /**
     * Traditional Chinese font names.
     */
    private static final String[] TCN_FONTS = { "MingLiU-ExtB Regular", "MingLiU_HKSCS-ExtB Regular", "PMingLiU-ExtB Regular", "Microsoft JhengHei Regular", "Microsoft JhengHei UI Regular" };

    /**
     * Latin font names, used for other locales.
     */
    private static final String[] LATIN_FONTS = { "Arial Regular", "Helvetica Regular", "Liberation Sans Regular" };

    /**
     * 构造器
     * @param parentShell 上级窗口
     * @param project 项目
     * @param smcProject SMC项目
     * @param items 报告项
     * @param encodeID 编码ID
     */
    public ReportPage(Shell parentShell, Object project, ISMCProject smcProject, ReportItem items, String encodeID) {
        super(parentShell);
        // Lets the user resize and maximize the dialog, and blocks input to other windows of the
        // application while it is open.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);

        // Starts with a fresh indicator; the format flags are set as the checkboxes are created in
        // createDialogArea.
        indicator = new FileGenIndicator();
        this.project = project;
        this.rItems = items;
        this.encodeID = encodeID;

        // The device family of the SMC project is resolved here, before any widget exists, because
        // createDialogArea uses it to decide whether to offer the XML option.
        IPlatformService platformService = ReportPlugin.getDefault ().getService (IPlatformService.class);
        IPlatformServiceEntry platformServiceEntry = platformService.getServiceEntry (smcProject);
        this.deviceFamily = platformServiceEntry.getPlatform ().getFamily ();
    }

    /**
     * 生成报告
     * @param contents 报告内容
     */
    public void doGenerateReport(List<List<SectionItem>> contents) {
        // Returns silently, with no message, when no output format is enabled.
        if (!indicator.isGeneratePdf() && !indicator.isGenerateTxt() && !indicator.isGenerateXml())
            return;

        // Make directory first.
        File f = new File(txtPathStr);
        // mkdir creates only the last path segment, so this succeeds only when the parent folder
        // already exists.
        if (!f.exists()) {
            f.mkdir();
        }

        // The generator receives the indicator, the section contents, the project name and the PDF
        // font chosen in the dialog.
        ReportGenerator report = new ReportGenerator(indicator, contents, projectName, fontURI, fontPSName);

        // Base output path shared by the generated files, e.g. folder "C:\work\output" gives
        // "C:\work\output\report".
        String outputFileName = txtPathStr + File.separator + REPORT_NAME;
        // A null result means success; any other text is the reason shown in the warning at the
        // end of this method.
        String errorMessage = report.generateReport(outputFileName, encodeID);

        // If success
        if (errorMessage == null) {
            // 报告产生后刷新project
            if (project instanceof IProject) {
                // Refreshes the workspace so that files written into the project's folder become
                // visible; a project given as a plain File needs no refresh.
                try {
                    ((IProject) project).refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (CoreException e) {
                    ReportPlugin.logException(e);
                }
            }

            // For each generated file, offsets and lengths record where its path sits in the
            // message text, so the message service can locate each path; offsets[i] and lengths[i]
            // belong to the i-th file.
            List<Integer> offsets = new ArrayList<Integer>();
            List<Integer> lengths = new ArrayList<Integer>();

            StringBuilder message = new StringBuilder();

            message.append("M07000001: ");
            message.append(Messages.ReportPage_GenerateFiles+" \n");

            for (String one : report.getGeneratedFiles()) {
                // The 11-space indent comes before the offset is taken, so the offset points at
                // the path itself. E.g. if the text is 40 characters long, a path "a.pdf" gets
                // offset 51 and length 5.
                message.append("           ");
                offsets.add(message.length());
                lengths.add(one.length());
                message.append(one);
                message.append("\n");
            }

            // Drops the trailing newline after the last path; if no file was listed, it drops the
            // newline after the header line instead.
            message.deleteCharAt(message.length() - 1);

            // Get message service
            ServiceReference<IMessageService> reference = ReportPlugin.getDefault().getContext().getServiceReference(IMessageService.class);
            IMessageService messageService = ReportPlugin.getDefault().getContext().getService(reference);
            messageService.sendMessage(message.toString(), offsets, lengths, report.getGeneratedFiles());

            return;
        }

        // Reached only when generation returned an error text.
        MessageDialog.openWarning(getParentShell(), Messages.ReportPage_ReportFail, errorMessage);
    }

    /**
     * 设置窗体
     * @param newShell shell对象
     * @return void
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Window title, separate from the title area text that setTitle sets in createDialogArea.
        newShell.setText(Messages.ReportPage_SmartReport);
    }

    /**
     * 为此对话框创建内容区域。
     * @param parent 父性复合材料
     * @return Control 父性复合材料
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(Messages.ReportPage_DialogTitle);

        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Group grpOptions = new Group(container, SWT.NONE);
        grpOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        grpOptions.setText(Messages.ReportPage_Options);
        // Two-column grid: each radio button or checkbox in column one is followed by another
        // control or an empty Label, which keeps the next control on a new row.
        grpOptions.setLayout(new GridLayout(2, false));
        radioSelectAll = new Button(grpOptions, SWT.RADIO);
        radioSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // "Print all" only disables the tree; the checks already in it are kept, and okPressed
        // selects every section anyway.
        radioSelectAll.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (radioSelectAll.getSelection()) {
                    treeView.setEnabled(false);
                    refreshOKButton();
                }
            }
        });
        radioSelectAll.setText(Messages.ReportPage_PrintAllSections);
        // Print-all is the initial mode, which is why the tree is created disabled below.
        radioSelectAll.setSelection(true);

        new Label(grpOptions, SWT.NONE);

        Button radioSelectPart = new Button(grpOptions, SWT.RADIO);
        radioSelectPart.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // In partial mode, OK is enabled only while at least one top-level section is selected;
        // see refreshOKButton.
        radioSelectPart.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (radioSelectPart.getSelection()) {
                    treeView.setEnabled(true);
                    refreshOKButton();
                }
            }
        });
        radioSelectPart.setText(Messages.ReportPage_PrintSpectificSections);

        new Label(grpOptions, SWT.NONE);

        // SWT.CHECK gives each item a checkbox; toggling a box fires a selection event whose
        // detail is SWT.CHECK.
        treeView = new Tree(grpOptions, SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        treeView.setEnabled(false);
        GridData gd_treeView = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        treeView.setLayoutData(gd_treeView);
        treeView.addSelectionListener(new SelectionAdapter() {

            /**
             * 当树中的节点被选中时调用此方法。执行以下操作：
             *      1. 确保事件单击复选框。
             *      2. 如果复选框为灰色状态，则取消灰色并选中该复选框。
             *      3. 更新该树项对应报告项的选中状态。
             *      4. 处理该项的父项和子项。
             */
            public void widgetSelected(SelectionEvent e) {
                e.doit = false; // No more unexpected events.

                // Plain item selection, without the checkbox, is ignored.
                if (e.detail == SWT.CHECK) {
                    TreeItem item = (TreeItem) e.item;
                    // SWT has already toggled the box, so clicking a grayed (partly selected) item
                    // would uncheck it; forcing it to checked makes such a click select the whole
                    // subtree.
                    if (item.getGrayed()) {
                        item.setGrayed(false);
                        item.setChecked(true);
                    }

                    ReportItem it = (ReportItem) item.getData();
                    // The model is updated first: setSelected pushes the state to all descendants
                    // and recomputes the selection flags and counts of the ancestors, and the tree
                    // is then redrawn from that model.
                    it.setSelected(item.getChecked());

                    // The subtree is synced before the ancestors, but both only read model state,
                    // so each pass is independent of the other.
                    handleChild(item);
                    handleParent(item);

                    refreshOKButton();
                }
            }
        });

        // Builds items for the root's children, not the root itself, and sets their initial check
        // states from the model.
        populateViewer(treeView, rItems);

        Button btnOutputAsPdf = new Button(grpOptions, SWT.CHECK);
        btnOutputAsPdf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnOutputAsPdf.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean outputPdf = btnOutputAsPdf.getSelection();
                // The font only matters for PDF output, so the font link follows the PDF checkbox.
                selectFont.setEnabled(outputPdf);
                indicator.setGeneratePdf(outputPdf);
                refreshOKButton();
            }
        });
        // setSelection does not fire a selection event, so the indicator flag is set explicitly
        // after it.
        btnOutputAsPdf.setSelection(true);
        btnOutputAsPdf.setText(Messages.ReportPage_OutputAsPdf);
        indicator.setGeneratePdf(true);

        // From the lookups below: map 0 goes from a display name with style to a PostScript name,
        // and map 1 goes from a PostScript name to a font file URI.
        List<Map<String, String>> fontMaps = FontDialog.createFontMaps();

        selectFont = new Link(grpOptions, SWT.NONE);
        selectFont.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        selectFont.setText("<a>" + Messages.ReportPage_SelectFont + "</a>");
        selectFont.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // The dialog opens with the current preview font; after it closes, the chosen name is
            // turned into the PostScript name and URI that ReportGenerator uses.
            FontDialog fd = new FontDialog(selectFont.getShell(), fontMaps, previewFont);
            fd.open();
            String selection = fd.getSelection();
            fontPSName = fontMaps.get(0).get(selection);
            fontURI = fontMaps.get(1).get(fontPSName);
            previewFont = selection;
        }));

        Button btnOutputAsText = new Button(grpOptions, SWT.CHECK);
        btnOutputAsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        btnOutputAsText.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                indicator.setGenerateTxt(btnOutputAsText.getSelection());
                refreshOKButton();
            }
        });

        btnOutputAsText.setText(Messages.ReportPage_OutputAsText);
        // Text output is off by default, matching the unchecked box.
        indicator.setGenerateTxt(false);

        // Sets the starting font fields so a PDF can be produced even if the user never opens the
        // font dialog.
        Pair<String, Font> defaultFont = getDefaultFont(fontMaps);
        previewFont = defaultFont.getKey();
        fontPSName = fontMaps.get(0).get(defaultFont.getKey());
        fontURI = fontMaps.get(1).get(fontPSName);

        new Label(grpOptions, SWT.NONE);

        // The XML checkbox exists only for the RCar family; in other families this code leaves the
        // XML and XSL flags unset.
        if (RCAR.equals(deviceFamily)) {
            Button btnOutputAsXml = new Button(grpOptions, SWT.CHECK);
            btnOutputAsXml.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

            btnOutputAsXml.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    indicator.setGenerateXml(btnOutputAsXml.getSelection());
                    refreshOKButton();
                }
            });

            btnOutputAsXml.setText(Messages.ReportPage_OutputAsXml);
            indicator.setGenerateXml(false);
            // The stylesheet is generated by default; okPressed may switch this off if the user
            // keeps an existing file.
            indicator.setGenerateXsl(true);

            new Label(grpOptions, SWT.NONE);
        }
        txtPath = new Text(grpOptions, SWT.BORDER);
        txtPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Read-only, so the folder changes only through the Browse button.
        txtPath.setEditable(false);

        // Derives the default output folder and project name. For an IProject it is
        // <location>/output. For a File path containing ".scfg", e.g. "C:\work\demo.scfg",
        // projectName becomes "demo" and the folder becomes "C:\work\output".
        if (project != null) {
            if (project instanceof IProject) {
                IPath projectPath = ((IProject) project).getProject().getLocation();
                projectName = ((IProject) project).getProject().getName();
                currentDir = projectPath.toString() + File.separator + "output";

                // IPath.toString uses '/', so the slashes are converted to the platform separator;
                // on systems whose separator is '/' this changes nothing.
                if (currentDir.contains("/")) {
                    currentDir = currentDir.replace("/", File.separator);
                }
            }
            else if (project instanceof File) {
                currentDir = ((File)project).getPath();

                if (currentDir.contains(".scfg"))
                {
                    int index = currentDir.lastIndexOf(File.separator);

                    if (index > -1) {
                        projectName = currentDir.substring(currentDir.lastIndexOf(File.separator)+1, currentDir.lastIndexOf(".scfg"));
                        currentDir = currentDir.substring(0, currentDir.lastIndexOf(File.separator)) + File.separator + "output";
                    }
                }
            }
        }

        // Without a derived folder the path stays empty and OK starts disabled; the flag is read
        // later in createButtonsForButtonBar.
        if (currentDir != null) {
            txtPath.setText(currentDir);
            this.txtPathStr = txtPath.getText();
            this.isBtnOkEnable = true;
        }
        else {
            this.isBtnOkEnable = false;
        }

        // Also fires when Browse sets the text, so choosing a folder re-evaluates the OK button.
        txtPath.addModifyListener(new ModifyListener()  {
            @Override
            public void modifyText(ModifyEvent e) {
                refreshOKButton();
            }
        });

        Button btnBrowse = new Button(grpOptions, SWT.NONE);
        btnBrowse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        btnBrowse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                DirectoryDialog dialog = new DirectoryDialog(shell, SWT.OPEN);

                // An empty filter path is used when no default folder was derived.
                if (currentDir == null) {
                    currentDir = "";
                }

                dialog.setFilterPath(currentDir);
                dialog.setMessage(Messages.ReportPage_SelectOutDestination);

                String selectedDirectory = dialog.open();

                // A null result means the user cancelled, so the previous path is kept.
                if (selectedDirectory != null) {
                    txtPath.setText(selectedDirectory);
                    txtPathStr = txtPath.getText();
                }
            }
        });

        btnBrowse.setText(Messages.ReportPage_Browse);

        return area;
    }

    /**
     * 创建确定和取消按钮
     * @param parent 父性复合材料
     * @return void
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        btnOk = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        // The starting state depends only on whether a default folder was found, and ignores
        // formats and sections until a listener calls refreshOKButton.
        btnOk.setEnabled(this.isBtnOkEnable);

        Button btnCancel = createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);

        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * 点击OK按钮后执行此方法，以下操作：
     *     1.得到文本的路径。
     *     2.若选择全部打印，则选中所有报告项。
     *     3.确认是否覆盖已存在的样式表文件，并检查其是否可写。
     * @return void
     */
    @Override
    protected void okPressed() {
        // Re-reads the path so the value passed to doGenerateReport matches the field.
        txtPathStr = txtPath.getText();

        if (radioSelectAll.getSelection()) {
            // Selecting each top-level item also selects all its descendants, so the ReportItem
            // tree given to the constructor now marks every section as selected.
            rItems.getChildren().forEach (child -> child.setSelected(true));
        }

        List<File> checkWritableFile = new ArrayList<>();
        List<File> checkOverwriteFile = new ArrayList<>();
        // Only the XSL stylesheet, with its fixed name, is checked for overwrite and write access.
        if (indicator.isGenerateXml()) {
            String outputFileName = txtPathStr + File.separator + "report_stylesheet.xsl";
            File  xmlFile = new File(outputFileName);
            checkWritableFile.add(xmlFile);
            checkOverwriteFile.add(xmlFile);
        }

        // Yes (0) regenerates the existing stylesheet; No (1) keeps it and skips XSL output; any
        // other code, such as closing the box, returns and leaves the dialog open.
        for (File file : checkOverwriteFile) {
            if (file.exists()) {
                MessageDialog warnOverwrite = new MessageDialog(this.getShell(),
                        Messages.ReportPage_ConfirmOverwriteTitle,
                        null,
                        String.format(Messages.ReportPage_ConfirmOverwrite, file.getAbsolutePath()),
                        MessageDialog.QUESTION,
                        new String[]{ "Yes", "No" },
                        1);

                int returnCode = warnOverwrite.open();

                if (returnCode == 0)
                    indicator.setGenerateXsl(true);
                else if (returnCode == 1)
                    indicator.setGenerateXsl(false);
                else return;
            }
        }

        // Probes write access by appending zero bytes, which fails on a read-only or locked file;
        // a file that does not exist is skipped. On failure the warning is shown and the dialog
        // stays open.
        for (File file : checkWritableFile) {
            if (!file.exists()) continue;

            try {
                Files.write(file.toPath(), new byte[0], StandardOpenOption.APPEND);
            }
            catch (IOException e) {
                ReportPlugin.logException(e);
                MessageDialog.openWarning(getParentShell(), Messages.ReportPage_ReportFail, e.getMessage());
                return;
            }
        }

        // Closes the dialog with the OK return code only after every check above has passed.
        super.okPressed();
    }


    /**
     * 更新确定按钮的状态
     * @return void
     */
    private void refreshOKButton() {
        // OK needs three things: a non-empty path, at least one output format, and either
        // print-all or at least one selected section.
        if (txtPath.getText().isEmpty()) {
            btnOk.setEnabled(false);
            return;
        }

        if (!indicator.isGeneratePdf() && !indicator.isGenerateTxt() && !indicator.isGenerateXml()) {
            btnOk.setEnabled(false);
            return;
        }

        if (radioSelectAll.getSelection()) {
            btnOk.setEnabled(true);
        }
        else {
            // The root's count covers only its direct children. E.g. with three top-level sections
            // and one checked, the count is 1 and OK is enabled.
            btnOk.setEnabled(rItems.getSelectionCount() > 0);
        }
    }

    /**
     * 获得默认字体
     * @param fontMaps 字体集
     * @return Pair<String, Font> 字体
     */
    private Pair<String, Font> getDefaultFont(List<Map<String, String>> fontMaps) {
        // Picks the first installed font from the list for the current locale; the Latin list
        // covers every other locale.
        String defaultName = "";

        if (ReportUtility.isJpLocale())  {
            defaultName = searchLocaleFont(fontMaps, JP_FONTS);
        }
        else if (ReportUtility.isSimiplifiedChinese()) {
            defaultName = searchLocaleFont(fontMaps, SCN_FONTS);
        }
        else if (ReportUtility.isTraditionalChinese()) {
            defaultName = searchLocaleFont(fontMaps, TCN_FONTS);
        }
        else {
            defaultName = searchLocaleFont(fontMaps, LATIN_FONTS);
        }

        // When no listed font is installed, the shell's font is copied and named as its family
        // plus " Regular".
        if (defaultName.isEmpty()) {
            // A copy of the shell's font, since the defaultFont field is disposed in close().
            defaultFont = new Font(getShell().getDisplay(), getShell().getFont().getFontData());
            defaultName = defaultFont.getFontData()[0].getName() + " Regular";
        }
        else {
            // Splits the style word off the full name to get the family name, builds an SWT font
            // at the shell font's height with the matching style bits, and then rejoins the name
            // so it matches the key form used in map 0.
            String styleName = FontDialog.tellStyle(fontMaps, defaultName);
            defaultName = defaultName.replace(styleName, "").trim();
            int style = FontDialog.getStyle(styleName);
            defaultFont = new Font(getShell().getDisplay(), defaultName, getShell().getFont().getFontData()[0].getHeight(), style);
            defaultName = defaultName + " " + styleName;
        }

        return new Pair<String, Font> (defaultName, defaultFont);
    }

    /**
     * Search locale font in font name-uri map.
     * @param fontMaps 字体集合，里边存储了系统中所有可用字体的字体名及对应的ttc文件（uri路径）
     * @param localeFonts 各种语言的字体名
     * @return 返回系统中存在的第一种语言的字体名（包含样式），若都不存在则返回空字符串
     */
    private String searchLocaleFont(List<Map<String, String>> fontMaps, String[] localeFonts) {
        // The array order is the order of preference; the first name found in map 0 wins.
        for (String font : localeFonts) {
            if (fontMaps.get(0).containsKey(font)) {
                return font;
            }
        }
        // An empty result makes getDefaultFont fall back to the shell font.
        return "";
    }

    /**
     * 处理子节点
     * @param obj 节点对象
     * @return void
     */
    private void handleChild(Object obj) {
        // Accepts either the Tree (top level) or a TreeItem, since SWT has no shared getItems type
        // for both.
        TreeItem[] childItems;

        if (obj instanceof Tree) {
            childItems = ((Tree) obj).getItems();
        }
        else {
            childItems = ((TreeItem) obj).getItems();
        }

        for(TreeItem child : childItems) {
            ReportItem ritem = (ReportItem) child.getData();
            // The check state comes from the model; a selected item is grayed when fewer of its
            // children are selected than it has. E.g. 2 of 3 gives grayed, while a leaf (0 of 0)
            // is not grayed.
            child.setChecked(ritem.getSelected());
            handleChild(child);
            if (ritem.getSelected()) {
                child.setGrayed((ritem.getSelectionCount() < ritem.getChildren().size()));
            } else {
                child.setGrayed(false);
            }
        }
    }

    /**
     * 处理父节点
     * @param item 节点对象
     * @return void
     */
    private void handleParent(TreeItem item) {
        // Get parent item.
        TreeItem parent = item.getParentItem();

        if (parent == null) {
            return;
        }

        // Walks up one ancestor at a time until it reaches a top-level item, which has no parent
        // item.
        ReportItem rItem = (ReportItem) parent.getData();

        parent.setChecked(rItem.getSelected());
        handleParent(parent);

        // A selected parent is grayed if any child is unselected or only partly selected itself,
        // so partial selection deep in the subtree shows on every ancestor.
        if (rItem.getSelected()) {
            // Greyed out parent if any child is not selected.
            boolean greyed = false;
            for (ReportItem child : rItem.getChildren()) {
                if (! child.getSelected() || child.getSelectionCount() < child.getChildren().size()) {
                    greyed = true;
                    break;
                }
            }

            parent.setGrayed(greyed);
        }
        else {
            parent.setGrayed(false);
        }
    }

    /**
     * 填充树中的数据
     * @param obj 树对象
     * @param items 所有报告项
     * @return void
     */
    private void populateViewer(Object obj, ReportItem items) {
        // Creates items depth first and stores each ReportItem as the item's data, which the click
        // handler and both sync methods rely on.
        items.getChildren().forEach ( child -> {
            TreeItem treeItem;

            if (obj instanceof Tree) {
                treeItem = new TreeItem((Tree) obj, SWT.NULL);
            }
            else {
                treeItem = new TreeItem((TreeItem) obj, SWT.NULL);
            }

            treeItem.setText(child.getLabel());
            treeItem.setData(child);
            populateViewer(treeItem, child);
        }
        );

        // Runs at every level of the recursion; the final call, on the Tree, syncs the whole tree.
        handleChild(obj);
    }

    /**
     * 重写close方法
     * @return void
     */
    @Override
    public boolean close() {
        // defaultFont is null if the dialog area was never created.
        if (defaultFont != null && !defaultFont.isDisposed()) {
            defaultFont.dispose();
        }
        // Closes the dialog through the parent class after the font is released.
        return super.close();
    }

}
