/*
 * Checks with JUnit how HBaseScan turns a condition map into a Scan: which keys set the row range,
 * how idLen pads it, and how the remaining conditions and menu values nest as FilterLists of
 * equality filters on family cf. The helpers build the map and compare ranges and
 * SingleColumnValueFilters as strings.
 */
package org.ellatia.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.CompareOperator;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class HBaseScanTest {

	/**
	 * Pairs each even-position argument, cast to String, with the value after it; null values are
	 * stored, so tests can check they add no filter.
	 */
	private static Map<String,Object> conditions(Object... keysAndValues) {
		Map<String,Object> map = new HashMap<String,Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static void assertRange(Scan scan, String start, String stop) {
		assertEquals(start, Bytes.toString(scan.getStartRow()));
		assertEquals(stop, Bytes.toString(scan.getStopRow()));
	}

	/**
	 * The cast makes a filter of any other type fail the test with ClassCastException rather than
	 * an assertion.
	 */
	private static void assertColumnEquals(Filter filter, String column, String value) {
		SingleColumnValueFilter columnFilter = (SingleColumnValueFilter) filter;
		assertEquals("cf", Bytes.toString(columnFilter.getFamily()));
		assertEquals(column, Bytes.toString(columnFilter.getQualifier()));
		assertEquals(CompareOperator.EQUAL, columnFilter.getCompareOperator());
		assertEquals(value, Bytes.toString(columnFilter.getComparator().getValue()));
	}

	@Test
	public void idGivesRowRangeAndOtherKeysBecomeAndedColumnFilters() throws Exception {
		Scan scan = HBaseScan.getScan(conditions("id", "20170105", "idLen", 4, "status", "open",
				"note", null, "StartRow", "x", "ENDROW", "y"), "cf");

		// Date 20170105 becomes key ca05, then idLen 4 appends four zeros for the start and four
		// nines for the stop; the single filter below shows that the null note and the differently
		// cased StartRow and ENDROW add no column filter.
		assertRange(scan, "ca050000", "ca059999");
		assertEquals(1000, scan.getCaching());
		assertFalse(scan.getCacheBlocks());
		FilterList filters = (FilterList) scan.getFilter();
		assertEquals(FilterList.Operator.MUST_PASS_ALL, filters.getOperator());
		assertEquals(1, filters.getFilters().size());
		assertColumnEquals(filters.getFilters().get(0), "status", "open");
	}

	@Test
	public void rowRangeBranches() throws Exception {
		assertNull(HBaseScan.getScan(conditions("id", "20170105", "idLen", "2"), "cf").getFilter());
		// With both bounds the stop comes from endRow: 20160420 gives bd20 plus two nines.
		assertRange(HBaseScan.getScan(conditions("startRow", "20160312", "endRow", "20160420", "idLen", "2"), "cf"),
				"bc1200", "bd2099");
		// Without endRow the stop reuses startRow's key.
		assertRange(HBaseScan.getScan(conditions("startRow", "20160312", "idLen", "2"), "cf"), "bc1200", "bc1299");
		// id takes precedence over startRow when both are given.
		assertRange(HBaseScan.getScan(conditions("id", "20170105", "startRow", "20160312", "idLen", "1"), "cf"),
				"ca050", "ca059");
		assertThrows(NullPointerException.class, () -> HBaseScan.getScan(conditions("id", "20170105"), "cf"));
		// Without id or startRow the scan has no row bounds, so it covers the whole table.
		assertRange(HBaseScan.getScan(conditions("status", "open", "endRow", "20160312", "idLen", "2"), "cf"), "", "");
	}

	@Test
	public void menuValuesBecomeOneOrGroupAndedWithColumnFilters() throws Exception {
		Scan scan = HBaseScan.getScan(conditions("id", "20160312", "idLen", 3, "status", "open"), "cf",
				new String[]{"tea", "cake"}, "menu");

		List<Filter> filters = ((FilterList) scan.getFilter()).getFilters();
		assertEquals(2, filters.size());
		assertColumnEquals(filters.get(0), "status", "open");
		// Menu values form the last filter, an OR group kept in the given order.
		FilterList menu = (FilterList) filters.get(1);
		assertEquals(FilterList.Operator.MUST_PASS_ONE, menu.getOperator());
		assertEquals(2, menu.getFilters().size());
		assertColumnEquals(menu.getFilters().get(0), "menu", "tea");
		assertColumnEquals(menu.getFilters().get(1), "menu", "cake");

		assertNull(HBaseScan.getScan(conditions("id", "20160312", "idLen", 3), "cf", null, "menu").getFilter());
		assertRange(HBaseScan.getScan(conditions("status", "open"), "cf", new String[]{"tea"}, "menu"), "", "");
	}

	@Test
	public void rowKeyMapsYearAndMonthToLetters() {
		assertEquals("bc12-7", HBaseScan.getRowKey("20160312", "-7"));
		// Year 2014 maps to no letter, so only the month letter and the day remain.
		assertEquals("c12", HBaseScan.getRowKey("20140312", ""));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> HBaseScan.getRowKey("20160012", ""));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> HBaseScan.getRowKey("20162712", ""));
	}

	@Test
	public void indexRepeatsSourceUntilMaxLong() {
		// Whole copies of the source are added until the length reaches the count, so ab with
		// count 3 overshoots to abab.
		assertEquals("999", HBaseScan.getIndex("9", 3));
		assertEquals("abab", HBaseScan.getIndex("ab", 3));
		assertEquals("", HBaseScan.getIndex("9", 0));
	}
}
