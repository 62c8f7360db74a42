/*
 * Turns the figures of a StatisticsData query into one of two outputs: a cewolf DatasetProducer
 * that the pages chart, or a standalone HTML report file. The report holds a base64 PNG chart
 * followed by a table of the same figures. The setters store the chart type, legends and title,
 * which both chart() and generateReport read. Figures copies the figure map in its order and
 * serves both as the data set and as the post-processor that slants labels on vertical charts.
 */
package se.c2.monitoring;

import de.laures.cewolf.ChartPostProcessor;
import de.laures.cewolf.DatasetProducer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

import se.c2.util.resources.RM;

/**
 * The figures of a statistics query as a chart data set for the pages, and as a report file: the
 * chart of the chosen type above a table of the figures.
 */
public class Report {

    /**
     * Read only by chart(). Values of 4 and up give a horizontal plot, and any value other than 0,
     * 1, 3 or 5 draws plain bars.
     */
    private int chartType;
    private String valuesLegend = "";
    private String categoriesLegend = "";
    private String title = "";

    /** The figures as a data set that stays in the session for the chart. */
    public DatasetProducer getDataModel(StatisticsData data) {
        // The series is named by the StatisticsFunction bundle text for the function, or the empty
        // string if the bundle has none; the legends and title set on this object are not used
        // here.
        return new Figures(RM.getString("StatisticsFunction", String.valueOf(data.getFunction()), ""), data.getFigures());
    }

    /** 0 line, 1 area, 2 vertical bars, 3 vertical 3D bars, 4 horizontal bars, 5 horizontal 3D bars. */
    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public void setValuesLegend(String valuesLegend) {
        this.valuesLegend = valuesLegend;
    }

    public void setCategoriesLegend(String categoriesLegend) {
        this.categoriesLegend = categoriesLegend;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Writes the report of the figures as an HTML file and returns its path. */
    public String generateReport(StatisticsData data) {
        // In the report the series is named by the values legend instead of the function text used
        // by getDataModel.
        Figures figures = new Figures(valuesLegend, data.getFigures());
        // The title and legends are HTML-escaped, and the chart is inlined as a data URI, so the
        // file needs no separate image.
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(escape(title))
                .append("</title></head><body>\n<img src=\"data:image/png;base64,").append(chart(figures))
                .append("\" alt=\"\">\n<table>\n<tr><th>").append(escape(categoriesLegend)).append("</th><th>")
                .append(escape(valuesLegend)).append("</th></tr>\n");
        // Rows come in the map's insertion order, which is also the order of the chart's
        // categories.
        for (Map.Entry<String, Integer> figure : figures.figures.entrySet()) {
            // Keys are escaped; values are integers and need no escaping.
            html.append("<tr><td>").append(escape(figure.getKey())).append("</td><td>").append(figure.getValue())
                    .append("</td></tr>\n");
        }
        html.append("</table>\n</body></html>\n");
        try {
            File folder = new File(RM.getString("StatisticsData", "reportDirectory", "target/data/reports/"));
            // The result of mkdirs is ignored; if the folder still does not exist, createTempFile
            // throws an IOException, which is rethrown unchecked.
            folder.mkdirs();
            // Gives each report a unique name that starts with "statistics" and ends in ".html",
            // so earlier reports are kept.
            File file = File.createTempFile("statistics", ".html", folder);
            Files.write(file.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
            return file.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String chart(Figures figures) {
        CategoryDataset dataset = figures.dataset();
        // For example, type 5 gives horizontal 3D bars, while type 2 falls to the last branch and
        // gives vertical plain bars.
        PlotOrientation orientation = chartType >= 4 ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
        JFreeChart chart;
        if (chartType == 0) {
            chart = ChartFactory.createLineChart(title, categoriesLegend, valuesLegend, dataset, orientation, true, false, false);
        } else if (chartType == 1) {
            chart = ChartFactory.createAreaChart(title, categoriesLegend, valuesLegend, dataset, orientation, true, false, false);
        } else if (chartType == 3 || chartType == 5) {
            chart = ChartFactory.createBarChart3D(title, categoriesLegend, valuesLegend, dataset, orientation, true, false, false);
        } else {
            chart = ChartFactory.createBarChart(title, categoriesLegend, valuesLegend, dataset, orientation, true, false, false);
        }
        // Reuses the post-processor from the pages so the report chart gets the same slanted
        // labels; processChart does not read the null params.
        figures.processChart(chart, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            // The chart is rendered at 600 by 400 pixels.
            ChartUtilities.writeChartAsPNG(png, chart, 600, 400);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeHtml(text);
    }

    /** The figures of one series, kept with the chart in the session; they slant the labels below a chart. */
    private static final class Figures implements DatasetProducer, ChartPostProcessor {
        private static final long serialVersionUID = 1L;

        /**
         * A random id per instance, so each data model is a separate producer.
         */
        private final String id = UUID.randomUUID().toString();
        private final String series;
        private final LinkedHashMap<String, Integer> figures;

        Figures(String series, Map<String, Integer> figures) {
            this.series = series;
            // Copying into a LinkedHashMap keeps the caller's order and protects against later
            // changes to the caller's map.
            this.figures = new LinkedHashMap<>(figures);
        }

        CategoryDataset dataset() {
            DefaultCategoryDataset dataset = new DefaultCategoryDataset();
            for (Map.Entry<String, Integer> figure : figures.entrySet()) {
                // Uses one series, with one category per key in map order.
                dataset.addValue(figure.getValue(), series, figure.getKey());
            }
            return dataset;
        }

        @Override
        public Object produceDataset(@SuppressWarnings("rawtypes") Map params) {
            return dataset();
        }

        @Override
        public boolean hasExpired(@SuppressWarnings("rawtypes") Map params, Date since) {
            // Never reports expiry, so the data set stays the same for as long as this producer is
            // kept.
            return false;
        }

        @Override
        public String getProducerId() {
            return id;
        }

        @Override
        public void processChart(Object chart, @SuppressWarnings("rawtypes") Map params) {
            // The cast and getCategoryPlot rely on the chart being a JFreeChart with a category
            // plot, which all four factory methods in chart() produce.
            CategoryPlot plot = ((JFreeChart) chart).getCategoryPlot();
            if (plot.getOrientation() == PlotOrientation.VERTICAL) {
                // Only vertical charts get 45-degree category labels; horizontal charts keep the
                // default positions.
                plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
            }
        }
    }
}
