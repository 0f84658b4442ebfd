// Stand-in for the native Excel writer com.zenvetia.exchange.JNISDK_XLSX (not available): keeps the
// cells of one open workbook and, on CloseFile, writes a real .xlsx (Office Open XML spreadsheet,
// one sheet, text cells, column widths) with java.util.zip.
package com.zenvetia.exchange;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JNISDK_XLSX {

    private static String sPath;
    /** row -> (column -> text) */
    private static final TreeMap<Integer, TreeMap<Integer, String>> sCells = new TreeMap<Integer, TreeMap<Integer, String>>();
    /** first column -> {last column, width} */
    private static final TreeMap<Integer, int[]> sWidths = new TreeMap<Integer, int[]>();

    /** Starts a workbook to be written to aPath; aWorkDir and aPassword are not needed here. */
    public static int OpenFile(byte[] aPath, byte[] aWorkDir, byte[] aPassword) {
        if (aPath == null || aPath.length == 0) {
            return -1;
        }
        sPath = new String(aPath, StandardCharsets.UTF_8);
        sCells.clear();
        sWidths.clear();
        return 0;
    }

    /** Puts the UTF-8 text aText into the cell at aRow, aColumn (both from 0). */
    public static int WriteRecordString(int aRow, int aColumn, byte[] aText) {
        if (sPath == null || aRow < 0 || aColumn < 0) {
            return -1;
        }
        TreeMap<Integer, String> row = sCells.get(aRow);
        if (row == null) {
            row = new TreeMap<Integer, String>();
            sCells.put(aRow, row);
        }
        row.put(aColumn, aText == null ? "" : new String(aText, StandardCharsets.UTF_8));
        return 0;
    }

    /** Columns aFirst..aLast are text columns aWidth characters wide. */
    public static int SettingColumnTextFormat(int aFirst, int aLast, int aWidth) {
        if (sPath == null || aFirst < 0 || aLast < aFirst) {
            return -1;
        }
        sWidths.put(aFirst, new int[]{aLast, aWidth});
        return 0;
    }

    /** Writes the workbook and forgets it. */
    public static int CloseFile() {
        if (sPath == null) {
            return -1;
        }
        String path = sPath;
        sPath = null;
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new FileOutputStream(path));
            entry(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                    + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                    + "</Types>");
            entry(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/>"
                    + "</Relationships>");
            entry(zip, "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
                    + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
                    + "<sheets><sheet name=\"Sheet1\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
            entry(zip, "xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                    + "</Relationships>");
            entry(zip, "xl/worksheets/sheet1.xml", sheet());
            zip.close();
            zip = null;
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            sCells.clear();
            sWidths.clear();
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private static String sheet() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
        if (!sWidths.isEmpty()) {
            sb.append("<cols>");
            for (Map.Entry<Integer, int[]> w : sWidths.entrySet()) {
                sb.append("<col min=\"").append(w.getKey() + 1).append("\" max=\"").append(w.getValue()[0] + 1)
                        .append("\" width=\"").append(Math.max(1, w.getValue()[1])).append("\" customWidth=\"1\"/>");
            }
            sb.append("</cols>");
        }
        sb.append("<sheetData>");
        for (Map.Entry<Integer, TreeMap<Integer, String>> row : sCells.entrySet()) {
            sb.append("<row r=\"").append(row.getKey() + 1).append("\">");
            for (Map.Entry<Integer, String> cell : row.getValue().entrySet()) {
                sb.append("<c r=\"").append(columnName(cell.getKey())).append(row.getKey() + 1)
                        .append("\" t=\"inlineStr\"><is><t xml:space=\"preserve\">").append(escape(cell.getValue()))
                        .append("</t></is></c>");
            }
            sb.append("</row>");
        }
        sb.append("</sheetData></worksheet>");
        return sb.toString();
    }

    /** 0 -> A, 25 -> Z, 26 -> AA */
    private static String columnName(int aColumn) {
        StringBuilder sb = new StringBuilder();
        for (int c = aColumn + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    private static String escape(String aText) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < aText.length(); i++) {
            char c = aText.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    // XML 1.0 has no place for other control characters
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static void entry(ZipOutputStream aZip, String aName, String aText) throws IOException {
        aZip.putNextEntry(new ZipEntry(aName));
        aZip.write(aText.getBytes(StandardCharsets.UTF_8));
        aZip.closeEntry();
    }
}
