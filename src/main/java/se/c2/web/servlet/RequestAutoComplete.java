/*
 * Answers autocomplete requests for a custom field by looking up the distinct stored values of
 * that field that start with the typed text. It returns them comma-joined in an attribute of a
 * small XML document. GET is handled the same as POST. createXml escapes both the result list and
 * the field id before putting them into attributes. suggestSearchLocal runs the same lookup
 * without a prefix and returns the plain joined string instead of XML.
 */
package se.c2.web.servlet;

import java.io.IOException;

import javax.inject.Singleton;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

@Singleton
public class RequestAutoComplete extends HttpServlet {

  /**
   * Returns every distinct value of the given custom field, sorted and comma-joined without a
   * trailing comma; no rows gives an empty string.
   */
  public String suggestSearchLocal(String cf) {
    StatementBundle subQuery = new StatementBundle(
      "SELECT DISTINCT value FROM AssetFreeCFValue WHERE customFieldId=? ORDER BY value");
    subQuery.addValue(cf);

    StringBuilder resultQuery = new StringBuilder();
    RowSet result = AirportContext.context().getBroker().executeRetrieveQuery(subQuery);
    if (result != null && !result.isEmpty()) {
      while (result.hasNext()) {
        resultQuery.append(result.getElement("value").toString()).append(",");
        result.next();
      }
    }

    // Seeding with a lone comma lets the trim below turn the no-rows case into an empty string;
    // for rows a and b the builder holds a,b, and the cut at the last comma gives a,b.
    String results = ",";
    if (resultQuery.length() > 0) {
      results = resultQuery.toString();
    }
    if (!results.isEmpty()) {
      results = results.substring(0, results.lastIndexOf(','));
    }
    return results;
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
    String cf = req.getParameter("cf");
    String value = req.getParameter("value");

    RM.register(Utilities.getClientName(getServletContext().getRealPath("")));

    res.setContentType("text/xml");

    StatementBundle subQuery = new StatementBundle(
      "SELECT DISTINCT value FROM  AssetFreeCFValue WHERE (customFieldId=?) " + "AND (value LIKE ?) ORDER BY value");
    subQuery.addValue(cf);
    // The trailing % makes LIKE a prefix match, so typed text ab matches ab and abc but not cab.
    subQuery.addValue(value + "%");

    StringBuilder resultQuery = new StringBuilder();
    RowSet result = AirportContext.context().getBroker().executeRetrieveQuery(subQuery);
    if (result != null && !result.isEmpty()) {
      while (result.hasNext()) {
        resultQuery.append(result.getElement("value").toString()).append(",");
        result.next();
      }
    }

    // Unlike suggestSearchLocal, the trailing comma stays, so rows a and b are sent as a,b,
    // followed by the closing quote.
    res.getWriter().write(createXml(resultQuery.toString(), cf));
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
    doPost(req, res);
  }

  public String createXml(String arg, String cf) {
    return new StringBuilder().append("<?xml version=\"1.0\"?>\n<RequestAutoComplete generated=\"")
      .append(System.currentTimeMillis()).append("\" results=\"").append(escapeXmlAttribute(arg)).append("\" cf=\"")
      .append(escapeXmlAttribute(cf)).append("\" >\n")
      .append("</RequestAutoComplete>\n").toString();
  }

  private static String escapeXmlAttribute(String value) {
    // String.valueOf turns a null argument into the text null rather than failing.
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&apos;");
          break;
        default:
          sb.append(c);
          break;
      }
    }
    return sb.toString();
  }
}
