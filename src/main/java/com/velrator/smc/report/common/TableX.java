package com.velrator.smc.report.common;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.item.PDFRowBuilder;
import com.velrator.report.pdf.item.property.CellBorderProperty;
import com.velrator.report.pdf.item.property.CellPaddingProperty;
import com.velrator.report.pdf.item.property.CellProperty;
import com.velrator.report.pdf.item.property.LineProperty;
import com.velrator.report.pdf.item.property.TextProperty;
import com.velrator.smc.report.ReportPlugin;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Table that is to be printed in the report (pdf + txt + xml).
 */
public class TableX implements BaseItem
{

  // contract of the table. each element of the list specifies a column.
  private List<Column>                  headers;

  // the table rows. Keys of the map specify row indices.
  // values list has a cell data item for each column.
  private Map<Integer, List<CellData>>  contents;

  private String                        name;

  private URL                           enProperties;

  private URL                           otherProperties;

  private Map<String, String>           lookup;

  /**
   * Creates a table with headers, contents and name.
   * 
   * @param headers
   *          Column headers
   * @param contents
   *          The cell contents. Keys of the map specify row indices. Values list has a cell data item for each column.
   *          <p>
   * @param name
   *          A label for the table. <br>
   */
  public TableX(List<Column> headers, Map<Integer, List<CellData>> contents, String name)
  {
    // Callers cannot change headers or contents through this table afterwards.
    this.headers = Collections.unmodifiableList(headers);
    this.contents = Collections.unmodifiableMap(contents);
    this.name = name;
  }

  /**
   * Creates a table with headers, contents and name.
   * 
   * @param headers
   *          Column headers
   * @param contents
   *          The cell contents. Keys of the map specify row indices. Values list has a cell data item for each column.
   *          <p>
   * @param name
   *          A label for the table. <br>
   * @param propertiesURLEnglish
   *          URL of the English properties used to build the lookup
   * @param propertiesURLOther
   *          URL of the other-locale properties used to build the lookup
   */
  public TableX(List<Column> headers, Map<Integer, List<CellData>> contents, String name, URL propertiesURLEnglish, URL propertiesURLOther)
  {
    // The lookup is built lazily from these URLs the first time a name is translated.
    this(headers, contents, name);
    this.enProperties = propertiesURLEnglish;
    this.otherProperties = propertiesURLOther;
  }

  /**
   * Holds table header related properties
   *
   */
  private class HeaderProperty
  {
    private List<Float>   colWidths;

    private List<String>  headerText;

    private TextProperty  headerTextProperty;

    private CellProperty  headerCellProperty;

    private PDFRowBuilder rowBuilder;

    /**
     * The font size is chosen by the caller; the header text uses a brightened yellow on a blue
     * background.
     */
    private HeaderProperty(PDFCreator pdfCreator, float fontSize)
    {
      this.headerTextProperty = new TextProperty(pdfCreator.getFont(), fontSize, Color.YELLOW.brighter(), 1f, ' ', '/');
      LineProperty line = new LineProperty(Color.BLACK, 1f);
      CellPaddingProperty textCellPadding = new CellPaddingProperty(2f, 2f, 2f, 2f);
      CellBorderProperty cellBorder = new CellBorderProperty(line, line, line, line);
      // Table header text is centred
      this.headerCellProperty = new CellProperty(cellBorder, textCellPadding, Color.decode("#3366cc"), CellProperty.CellAlign.ALIGN_CENTRE);
      this.colWidths = new ArrayList<>();
      this.headerText = new ArrayList<>();
    }
  }

  @Override
  public void draw(PDFCreator pdfCreator, Coordinate coordinate)
  {
    // Falls back to 1 so that a table without headers gets one full-width column and no division
    // by zero.
    int divider = (headers != null && !headers.isEmpty()) ? headers.size() : 1;
    // Number is equally divided
    float colWidth = pdfCreator.getPrintableWidth() / divider;
    CellPaddingProperty textCellPadding = new CellPaddingProperty(2f, 2f, 2f, 2f);
    LineProperty line = new LineProperty(Color.BLACK, 1f);
    CellBorderProperty cellBorder = new CellBorderProperty(line, line, line, line);
    CellProperty cellProperty = new CellProperty(cellBorder, textCellPadding, null, CellProperty.CellAlign.ALIGN_LEFT);

    // creating header contents
    HeaderProperty headerProperty = getHeaderProperty(pdfCreator, headers);

    // With no rows, only the header row is drawn, if there is one.
    if (contents == null || contents.isEmpty())
    {
      if (headerProperty != null)
      {
        tableHeaderGenerator(pdfCreator, coordinate, headerProperty);
      }
      return;
    }
    int numOfColumn = 0;

    // calculating number of columns
    for (int s = 0; s < contents.size(); s++)
    {
      numOfColumn = Math.max(numOfColumn, contents.get(s).size());
    }

    // Nothing is drawn when rows have more cells than the header has columns.
    if (headerProperty != null && headerProperty.colWidths.size() < numOfColumn)
    {
      return;
    }

    List<Float> colWidths = new ArrayList<>();

    // column widths from the header, or equal widths without a header
    for (int i = 0; i < numOfColumn; i++)
    {
      if (headerProperty == null)
      {
        colWidths.add(colWidth);
      }
      else
      {
        colWidths.add(headerProperty.colWidths.get(i));
      }
    }

    // Tables with more than 10 columns use a smaller font so the cells fit the page.
    TextProperty textProperty = new TextProperty(pdfCreator.getFont(), (numOfColumn > ReportUtility.COLUMN_LIMIT) ? 8f : 9.5f, Color.BLACK);
    for (int i = 0; i < contents.size(); i++)
    {
      List<String> datas = new ArrayList<>();
      contents.get(i).forEach(cellData -> datas.add(cellData.getData()));
      datas.addAll(Collections.nCopies(numOfColumn - contents.get(i).size(), ""));
      // setting data
      PDFRowBuilder rowBuilder = new PDFRowBuilder();
      rowBuilder.setDefaultCellProperty(cellProperty);
      rowBuilder.setDefaultTextProperty(textProperty);
      rowBuilder.addTextContents(colWidths, datas);

      // Dimension calculation is required since the coordinate.setY() need to calculate as soon as the first row of each
      // table is drawn, so it considers the height of the whole row
      rowBuilder.calDimension();
      Dimension rowDim;
      // The first row is measured together with the header, if there is one, so that the header is
      // never left alone at the bottom of a page.
      if (i == 0 && headerProperty != null)
      {
        rowDim = new Dimension(headerProperty.rowBuilder.getDimension().getX(), headerProperty.rowBuilder.getDimension().getY() + rowBuilder.getDimension().getY());
      }
      else
      {
        rowDim = rowBuilder.getDimension();
      }

      float y = coordinate.getY();
      // normalizeY may move the coordinate to a new page if the row does not fit, which changes Y.
      coordinate.setY(ReportUtility.normalizeY(pdfCreator, rowDim, coordinate));
      // check whether the page has been switched
      if (coordinate.getY() != y || i == 0)
      {
        // drawing table header in new page
        tableHeaderGenerator(pdfCreator, coordinate, headerProperty);
      }
      // The next row starts where this row ends.
      coordinate.setY(pdfCreator.putRow(coordinate, rowBuilder).getY());
    }
  }

  @Override
  public void print(PrintWriter pr, int tabs)
  {
    // Only row 0 is checked for null; text output is skipped entirely when it is missing.
    if (contents == null || contents.size() <= 0 || contents.get(0) == null)
    {
      return;
    }

    // Header names are joined with tabs; only the first cell gets the leading indentation of tabs
    // tab characters.
    if (headers != null && headers.size() > 0)
    {
      // Title
      StringBuilder temp = new StringBuilder("");
      for (int i = 0; i < headers.size(); i++)
      {
        Column one = headers.get(i);
        if (i == 0)
        {
          for (int k = 0; k < tabs; k++)
          {
            temp.append("\t");
          }
        }
        else
        {
          temp.append("\t");
        }
        temp.append(one.getName());
      }
      pr.println(temp);
    }

    // Content
    for (int i = 0; i < contents.size(); i++)
    {
      StringBuilder temp = new StringBuilder("");
      List<CellData> datas = contents.get(i);
      int j = 0;
      for (CellData one : datas)
      {
        if (j == 0)
        {
          for (int k = 0; k < tabs; k++)
          {
            temp.append("\t");
          }
        }
        else
        {
          temp.append("\t");
        }
        // A null cell still gets its tab, so later cells stay in their columns.
        if (one != null)
        {
          temp.append(one.getData());
        }
        j++;
      }
      pr.println(temp);
    }
  }

  @Override
  public void export(Node node, String filePath)
  {
    Document doc = node.getOwnerDocument();

    // Row elements are named after the table, translated to English and made XML-safe, e.g. "Pin
    // List" becomes "pin_list".
    final String tableName = toXmlElementName(toEnglishLocale(name));
    Node table = node.appendChild(doc.createElement("table"));

    Node xmlHeader = table.appendChild(doc.createElement("header"));

    headers.forEach(header -> {

      final String elementName = toXmlElementName(toEnglishLocale(header.getName()));
      Element element = doc.createElement(elementName);
      // The element name is English, but the text keeps the header name as displayed.
      element.setTextContent(header.getName());
      xmlHeader.appendChild(element);
    });

    for (int row = 0; row < contents.size(); row++)
    {
      Node xmlRow = table.appendChild(doc.createElement(tableName));

      // Only cells that have a matching header are written; extra cells are dropped.
      int columnLimit = Math.min(headers.size(), contents.get(row).size());
      for (int column = 0; column < columnLimit; column++)
      {
        final String elementName = toXmlElementName(toEnglishLocale(headers.get(column).getName()));
        Element element = doc.createElement(elementName);
        element.setTextContent(contents.get(row).get(column).getData());
        xmlRow.appendChild(element);
      }

      // Rows shorter than the header are padded with empty elements so every row has one element
      // per header.
      for (int diff = headers.size() - contents.get(row).size(); diff > 0; diff--)
      {
        final String elementName = toXmlElementName(toEnglishLocale(headers.get(columnLimit++).getName()));
        Element element = doc.createElement(elementName);
        element.setTextContent("");
        xmlRow.appendChild(element);
      }
    }
  }

  /**
   * Returns the number of columns.
   * 
   * @return The number of columns.
   */
  public Integer getNumberOfColumns()
  {
    return getColumns().size();
  }

  /**
   * Returns the width of the table.
   * 
   * @return The width of the table.
   */
  public float getWidth()
  {
    float tableWidth = 0f;
    for (Column column : headers)
    {
      tableWidth += column.getWidth();
    }
    return tableWidth;
  }

  /**
   * Returns an array of all the column names in the table.
   * 
   * @return An array of the column names.
   */
  public String[] getColumnsNamesAsArray()
  {
    String[] columnNames = new String[getNumberOfColumns()];
    for (int i = 0; i < getNumberOfColumns(); i++)
    {
      columnNames[i] = headers.get(i).getName();
    }
    return columnNames;
  }

  /**
   * Returns the column item objects for all the columns in the table.
   * 
   * @return The columns of the table.
   */
  public List<Column> getColumns()
  {
    return headers;
  }

  /**
   * Set the headers
   * 
   * @param columns
   *          columns
   */
  public void setColumns(List<Column> columns)
  {
    headers = columns;
  }

  /**
   * Creates and returns header properties which includes column widths
   * 
   * @param pdfCreator
   *          pdfCreator
   * @param columns
   *          columns
   * @return the header properties, or null if there are no columns
   */
  private HeaderProperty getHeaderProperty(PDFCreator pdfCreator, List<Column> columns)
  {
    if (columns == null || columns.isEmpty())
    {
      return null;
    }

    // More than 10 columns switches the header to the smaller 10pt font.
    HeaderProperty headerProperty = new HeaderProperty(pdfCreator, (columns.size() > ReportUtility.COLUMN_LIMIT) ? 10f : 12f);
    PDFRowBuilder rowBuilder = new PDFRowBuilder();
    rowBuilder.setDefaultCellProperty(headerProperty.headerCellProperty);
    rowBuilder.setDefaultTextProperty(headerProperty.headerTextProperty);
    columns.forEach(column -> {
      // Widths are recalculated from the printable width on every call, so each column's width is
      // set before it is read.
      column.calculateWidth(pdfCreator.getPrintableWidth(), columns.size());
      rowBuilder.addTextContent(column.getWidth(), column.getName());
      headerProperty.colWidths.add(column.getWidth());
      headerProperty.headerText.add(column.getName());
    });

    rowBuilder.calDimension();
    headerProperty.rowBuilder = rowBuilder;
    return headerProperty;
  }

  /**
   * Creates the table header
   * 
   * @param pdfCreator
   *          pdfCreator
   * @param coordinate
   *          coordinate
   * @param headerProperty
   *          headerProperty
   */
  private void tableHeaderGenerator(PDFCreator pdfCreator, Coordinate coordinate, HeaderProperty headerProperty)
  {
    if (headerProperty == null)
    {
      return;
    }

    // The header row may also start a new page if it does not fit.
    coordinate.setY(ReportUtility.normalizeY(pdfCreator, headerProperty.rowBuilder.getDimension(), coordinate));
    coordinate.setY(pdfCreator.putRow(coordinate, headerProperty.rowBuilder).getY());
  }

  private String toXmlElementName(String name)
  {
    // Lower-cases with the English locale so the result does not depend on the default locale;
    // any character that an XML name cannot hold (slash, space, hyphen, brackets...) becomes '_',
    // and a name that would start with a digit or a dot, or be empty, gets a leading '_'.
    String elementName = name.trim().toLowerCase(Locale.ENGLISH).replaceAll("(?U)[^\\w.]", "_");
    return elementName.matches("(?U)[^\\d.].*") ? elementName : "_" + elementName;
  }

  /**
   * Translates a text of the current locale to English using the lookup.
   */
  private String toEnglishLocale(String str)
  {
    // Translation happens only when both property files are given and the current locale is not
    // English; otherwise the text is returned unchanged.
    if (enProperties != null && otherProperties != null && !ReportUtility.isEnLocale())
    {
      if (lookup == null)
      {
        parseLookup();
      }

      // Text with no entry in the lookup is used as is.
      String value = lookup.get(str);
      return value == null ? str : value;
    }
    else
    {
      return str;
    }
  }

  /**
   * Generates lookup map of <OtherLocale, ENLocale> by reading the English and the other-locale properties
   */
  private void parseLookup()
  {
    Properties en = new Properties();
    Properties other = new Properties();
    // A file that fails to load is logged and left empty, so the lookup ends up with fewer
    // entries.
    try (InputStream inputStreamEn = enProperties.openStream())
    {
      en.load(inputStreamEn);
    }
    catch (IOException e)
    {
      ReportPlugin.logException(e);
    }
    try (InputStream inputStreamOther = otherProperties.openStream())
    {
      other.load(inputStreamOther);
    }
    catch (IOException e)
    {
      ReportPlugin.logException(e);
    }
    lookup = new HashMap<>();
    // Keys present in both files map the other-locale text to the English text; if two keys share
    // the same other-locale text, the last one wins.
    other.entrySet().forEach(x -> {
      if (en.containsKey(x.getKey()))
      {
        lookup.put((String) x.getValue(), (String) en.get(x.getKey()));
      }
    });
  }
}
