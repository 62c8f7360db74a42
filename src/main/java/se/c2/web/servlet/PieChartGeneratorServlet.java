package se.c2.web.servlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.data.general.PieDataset;

import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.statistics.util.PieChartGenerator;
import se.c2.web.util.Utilities;

@Singleton
public class PieChartGeneratorServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * GET and POST are handled the same way.
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    doPost(req, resp);
  }

  /**
   * @param req the http servlet request.
   * @param resp the http servlet response.
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // The engine comes from the session. A session without one is refused.
    final Engine engine = (Engine) req.getSession().getAttribute("engine");
    if (engine == null) {
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    RM.register(Utilities.getClientName(getServletContext().getRealPath("")));

    // Set before any image data is written, so it is not lost once the response is committed
    resp.setContentType("image/png");

    OutputStream out = resp.getOutputStream();
    PieChartGenerator chartGenerator = new PieChartGenerator();
    PieDataset pieDataset = chartGenerator.createDataset(engine);
    // Renders a 420 x 370 PNG with an empty title straight into the response stream. The subtitle
    // comes from the generator's storage-size check on the same engine.
    chartGenerator.generatePieChart(pieDataset, out, 420, 370, "",
      chartGenerator.getSubTitleIfStorageSizeExceeded(engine));
  }
}
