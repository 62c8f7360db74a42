/*
 * Holds one system function's name and basic/advanced type, along with the statistics and chart
 * produced for it. The Guava Function adapters let Lists.transform turn name lists into
 * SystemFunction lists and pull chart or statistics data back out. Type and name are fixed at
 * construction. Chart and statistics data stay null until the statistics action sets them.
 */
package se.c2.airport.bong.actions;

import com.google.common.base.Function;

import se.c2.monitoring.StatisticsData;
import se.c2.web.statistics.util.ChartData;

class SystemFunction {
	   static enum FunctionType { BASIC, ADVANCED };
	
	   /**
	    * The returned function captures the type. Lists.transform applies it lazily, each time an
	    * element is read from the view.
	    */
	   static Function<String, SystemFunction> toSystemFunction(final FunctionType functionType){
		   return new Function<String, SystemFunction>() {
			@Override
			public SystemFunction apply(String function) {
				return new SystemFunction(functionType, function);
			}
		   };
	   }
	   
	   /**
	    * Gives null for a function whose chart has not been set yet.
	    */
	   public static final Function<SystemFunction, ChartData> TO_CHART_DATA = new Function<SystemFunction, ChartData>() {
		@Override
		public ChartData apply(SystemFunction systemFunction) {
			return systemFunction.getChartData();
		}
	   };
	   
	   public static final Function<SystemFunction, StatisticsData> TO_STATISTICS_DATA = new Function<SystemFunction, StatisticsData>() {
		@Override
		public StatisticsData apply(SystemFunction systemFunction) {
			return systemFunction.getStatisticsData();
		}
	   };
	   
		private final FunctionType functionType;
		private final String functionName;
		/**
		 * Both stay null until Statistics assigns them for the current tab; each rebuild
		 * overwrites them.
		 */
		private ChartData chartData;
		private StatisticsData statisticsData;
		
		public SystemFunction(FunctionType functionType, String functionName) {
			this.functionType = functionType;
			this.functionName = functionName;
		}
		
		public FunctionType getFunctionType() {
			return functionType;
		}

		public String getFunctionName() {
			return functionName;
		}
		
		public void setChartData(ChartData chartData) {
			this.chartData = chartData;
		}
		public void setStatisticsData(StatisticsData statisticsData) {
			this.statisticsData = statisticsData;
		}
		
		public ChartData getChartData() {
			return chartData;
		}
		public StatisticsData getStatisticsData() {
			return statisticsData;
		}
	}
