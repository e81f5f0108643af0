package com.velrator.smc.report.common;

import com.velrator.smc.report.ReportPlugin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TXTGenerator
{
  private int                    mainSectionCount = 0;

  private String                 outputFilePath;

  private ArrayList<String>      generatedFiles;

  public static final String     FILE_EXTENSION = "txt";

  public TXTGenerator(String filePath)
  {
    outputFilePath = filePath;
    generatedFiles = new ArrayList<>();
  }

  public int getMainSectionCount()
  {
    return mainSectionCount;
  }

  public List<String> getGeneratedFiles()
  {
    return generatedFiles;
  }

  public void setMainSectionCount(int mainSectionCount)
  {
    this.mainSectionCount = mainSectionCount;
  }

  /**
   * Writes the sections to the text file.
   *
   * @param list
   *          sections to print
   * @param encodingID
   *          encoding of the output file
   * @return the error message, or null on success
   */
  public String generateTxt(List<SectionItem> list, String encodingID)
  {
    String message = null;
    // The path is recorded before the file is opened, so it stays in the list even when writing
    // fails.
    generatedFiles.add(outputFilePath + "." + FILE_EXTENSION);
    int leftPadTabNum = 0;

    // The writer and the file are closed by try-with-resources, which flushes the text before the
    // method returns; the file is closed even when the writer cannot be made.
    try (FileOutputStream file = new FileOutputStream(outputFilePath + "." + FILE_EXTENSION);
        PrintWriter pr = new PrintWriter(new OutputStreamWriter(file, encodingID)))
    {
      pr.println();

      // Main sections are numbered from 1 in list order; the count is left one past the last
      // section, e.g. 4 after three sections.
      mainSectionCount = 1;
      for (SectionItem sectionItem : list)
      {
        sectionItem.setTitleId(String.valueOf(mainSectionCount));

        // The section may add further file paths to generatedFiles while it prints.
        sectionItem.print(pr, outputFilePath, leftPadTabNum, generatedFiles);

        mainSectionCount++;
      }

      // The print writer keeps its write errors to itself, so it is asked for them.
      if (pr.checkError())
      {
        throw new IOException(outputFilePath + "." + FILE_EXTENSION);
      }
    }
    catch (Exception e)
    {
      ReportPlugin.logException(e);
      // Any failure, including an unsupported encodingID, is reported through the returned message
      // instead of being thrown.
      message = e.getMessage();
    }
    return message;
  }
}
