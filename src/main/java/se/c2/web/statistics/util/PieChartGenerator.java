/*
 * Builds and draws a pie chart of storage use. createDataset reads the maximum size from settings,
 * measures the storage directory in bytes divided by 1024, and turns the per-top-level-folder
 * sizes from StorageStatistics into percentage slices plus a "free" slice for the rest. It also
 * stores both totals in fields that getSubTitleIfStorageSizeExceeded compares, so that method
 * needs createDataset (or both setters) to run first. generatePieChart renders any PieDataset to
 * PNG, with slice colours taken in turn from six fixed colours.
 */
package se.c2.web.statistics.util;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleEdge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.engine.Engine;
import se.c2.exceptions.ModuleException;
import se.c2.monitoring.StorageStatistics;
import se.c2.util.resources.RM;

/**
 * Class to generate a pie chart of the storage usage.
 * 
 */
public class PieChartGenerator  {

	private static final Logger logger = LoggerFactory.getLogger(PieChartGenerator.class);

	/**
	 * Both fields stay null until createDataset or a setter fills them;
	 * getSubTitleIfStorageSizeExceeded unboxes them and throws NullPointerException while they are
	 * null.
	 */
	private Long maxStorageSize;
	private Long totalStorageUsed ;

	public DefaultPieDataset createDataset(final Engine engine) {
		DefaultPieDataset result = new DefaultPieDataset();
		try {
			// A setting that is not a whole number throws NumberFormatException, which the catch
			// below logs, so an empty dataset is returned.
			maxStorageSize = Long.valueOf(RM.getString("Settings", "client.maxStorageSize"));
			String storageLocation = RM.getString("FormOperations", "repository") + "storage" + File.separator;
			// Integer division drops any part below 1024 bytes; the comparisons below treat this
			// value and the maximum as the same unit.
			totalStorageUsed = (FileUtils.sizeOfDirectory(new File(storageLocation))/1024L);

			StorageStatistics statistics = new StorageStatistics();
			Map<String, Double> topLevelFolderWithSize = statistics.getTopLevelFolders();
			Double topLevelTotalSize = 0.0;
			BigDecimal percentagePerTopLevel = BigDecimal.ZERO;
			BigDecimal totalUsedSpaceDecimal = BigDecimal.ZERO;
			BigDecimal totalPercentageOfTopLevel = BigDecimal.ZERO;
			
			for (
					Map.Entry<String, Double> entry : topLevelFolderWithSize.entrySet()) {
				// Sums all folder sizes, so each folder's slice is its share of this sum rather
				// than of the directory total.
				topLevelTotalSize = topLevelTotalSize + entry.getValue();
			}
			//to make sure size in percentage which is shows is not more than the percentage used
			totalUsedSpaceDecimal = BigDecimal.valueOf((double)totalStorageUsed/maxStorageSize.doubleValue());

			//in case maximum limit is exceeded
			if (maxStorageSize<totalStorageUsed) totalUsedSpaceDecimal = new BigDecimal(1);

			// The keys are copied and sorted so slices are added alphabetically, which fixes each
			// folder's index and so the colour setColor gives it.
			String[] keys = new String[topLevelFolderWithSize.size()];
			keys = topLevelFolderWithSize.keySet().toArray(keys);
			//sort all keys and retrieve their values
			Arrays.sort(keys);
			for (String entry : keys) {
				// A zero folder total gives every folder a zero slice, so free takes the rest.
				percentagePerTopLevel = BigDecimal.valueOf(topLevelTotalSize == 0.0 ? 0.0 : topLevelFolderWithSize.get(entry)/topLevelTotalSize).multiply(totalUsedSpaceDecimal).multiply(BigDecimal.valueOf(100));
				percentagePerTopLevel = percentagePerTopLevel.setScale(2, BigDecimal.ROUND_HALF_UP); 
				// Adds the rounded values so the free slice makes the total exactly 100; in the
				// example, free = 100 − 25 = 75.
				totalPercentageOfTopLevel = totalPercentageOfTopLevel.add(percentagePerTopLevel);
				result.setValue(entry, percentagePerTopLevel);
			}
			// The free slice is added last, with its label in the engine's language.
			result.setValue(RM.getString("StatisticsData", "free", "",
					 engine.getLanguage()), new BigDecimal(100).subtract(totalPercentageOfTopLevel));
		}catch(NumberFormatException | ModuleException e){
			logger.error("", e);
		}
		return result;
	}

	//pie chart is generated
	public void generatePieChart(final PieDataset dataset, //NOSONAR
						final OutputStream out,
			            final int height,
			            final int width,
			            final String title,
			            final String subTitle) {
		try {
			// Arguments after the dataset turn the legend off, tooltips on and URLs off; the
			// subtitle added next sits at the bottom.
			JFreeChart chart = ChartFactory.createPieChart(title, dataset, false, true, false);
			TextTitle legendText = new TextTitle(subTitle);
			legendText.setPosition(RectangleEdge.BOTTOM);
			chart.addSubtitle(legendText);
			PieRenderer renderer = new PieRenderer();
			PiePlot plot = (PiePlot)  chart.getPlot();

			// Colours are assigned by slice index, before rendering.
			renderer.setColor(plot, dataset);
			plot.setNoDataMessage("No data to display");
			// A null label generator removes the per-slice labels.
			plot.setLabelGenerator(null);
			// set the background color for the chart...
			plot.setBackgroundPaint(Color.WHITE);
			// Removes grey border from chart
			plot.setOutlinePaint(Color.WHITE);
			chart.setBackgroundPaint(Color.WHITE);
			chart.setBorderVisible(true);
			chart.setBorderPaint(Color.WHITE);
			// An IOException while writing is only logged, so the caller gets no signal that the
			// PNG is incomplete.
			ChartUtilities.writeChartAsPNG(out, chart, height, width);
		}catch (IOException e) {
			logger.error("", e);
		}
	}
	public Long getMaxStorageSize() {
		return maxStorageSize;
	}

	public void setMaxStorageSize(Long maxStorageSize) {
		this.maxStorageSize = maxStorageSize;
	}

	public Long getTotalStorageUsed() {
		return totalStorageUsed;
	}

	public void setTotalStorageUsed(Long totalStorageUsed) {
		this.totalStorageUsed = totalStorageUsed;
	}

	/**
	 * Uses the totals from the last createDataset and formats the overage into the localized
	 * message. Example: 1200 used against 1000 passes 200. When the two are equal or usage is
	 * below the maximum, it returns the empty string.
	 */
	public String getSubTitleIfStorageSizeExceeded(Engine engine) {
		String subTitle = "";
		if (totalStorageUsed > maxStorageSize) {
			subTitle = String.format( RM.getString("StatisticsData", "StorageSizeExceededMessage", "", engine.getLanguage()),
					(totalStorageUsed - maxStorageSize));
		}
		return subTitle;	
	}

	private class PieRenderer {
		public PieRenderer() {
		}

		/**
		 * Section i gets colors[i % 6], so a seventh slice reuses the first colour.
		 */
		private void setColor(final PiePlot plot, final PieDataset dataset) {
			List<Comparable> keys = dataset.getKeys();
			Color[] colors = new Color[6];
			colors[0] = new Color(0, 177, 232);
			colors[1] = new Color(255, 228, 241);
			colors[2] = new Color(209, 253, 193);
			colors[3] = new Color(255, 251, 190);
			colors[4] = new Color(240, 240, 240);
			colors[5] = new Color(85,85,85);
			int color = 0;
			for (int i = 0; i < keys.size(); i++) {
				color = i % colors.length;
				plot.setSectionPaint(i, colors[color]);
			}
		}
	}
}
