/*
 * Builds HBase Scan objects from a map of query conditions. The reserved keys id, idLen, startRow
 * and endRow become a row-key range, and every other non-null entry becomes an equality filter on
 * a column of the given family. Both getScan overloads share the same range and column logic; the
 * longer one also ORs together matches on one menu column. Row-key strings come from getRowKey,
 * which turns the leading digits of a value into letters, and getIndex, which pads that key with a
 * repeated digit so start and stop rows bracket every id of length idLen.
 */
package org.ellatia.scan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class HBaseScan {
	
	/**
	 * Lookup table for getRowKey: indexes 0 to 5 stand for the six recognised four-character
	 * prefixes, and the two-digit field is used as a 1-based index into all 26.
	 */
	private static String[] letters = new String[]{"a","b","c","d","e","f","g","h","i",
		"j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};

	/*
	 * 根据传入的条件来生成Scan
	 */
	public static Scan getScan(Map<String,Object> map,String cf,String[] mmenu,String mname)throws Exception
	{
		Scan scan = new Scan();
        // Fetches 1000 rows per RPC, and setCacheBlocks(false) keeps scanned blocks out of the
        // region server block cache, which suits large one-pass scans.
        scan.setCaching(1000);
        scan.setCacheBlocks(false); 
        
        //根据Key前缀和列族做过滤
        FilterList rowkeyList = new FilterList(); 
        String startRow = null;
		String endRow = null;
		String commonKey = null;
		 // Only one branch runs, and id takes priority. Any branch that runs needs idLen, or the
		 // null lookup throws. An endRow without a startRow sets no range. Example: id "20160312"
		 // with idLen 3 gives start "bc12000" and stop "bc12999".
		 if(map.containsKey("id")){
        	commonKey = getRowKey(map.get("id").toString(), "");
        	startRow = commonKey+getIndex("0", Integer.valueOf(map.get("idLen").toString()));
        	endRow = commonKey+getIndex("9", Integer.valueOf(map.get("idLen").toString()));
        }
        else if(map.containsKey("startRow")&&map.containsKey("endRow")){
        	startRow = getRowKey(map.get("startRow").toString(),"")+getIndex("0",Integer.valueOf(map.get("idLen").toString()));
        	endRow =  getRowKey(map.get("endRow").toString(),"")+getIndex("9",Integer.valueOf(map.get("idLen").toString()));
        }
        else if(map.containsKey("startRow")){
        	commonKey = getRowKey(map.get("startRow").toString(), "");
        	startRow = commonKey+getIndex("0", Integer.valueOf(map.get("idLen").toString()));
        	endRow = commonKey+getIndex("9", Integer.valueOf(map.get("idLen").toString()));
        }
        
        if(startRow!=null) scan.setStartRow(Bytes.toBytes(startRow));
        if(endRow!=null) scan.setStopRow(Bytes.toBytes(endRow));
 			
         Iterator<String> it = map.keySet().iterator();
         while(it.hasNext()){
        	 String name = it.next();
        	 // Range keys and null values are skipped. Each remaining key is a qualifier in family
        	 // cf whose cell must equal the bytes of the value's toString.
        	 if(name.equalsIgnoreCase("id")||name.equalsIgnoreCase("idLen")||
        			 map.get(name)==null||name.equalsIgnoreCase("startRow")||name.equalsIgnoreCase("endRow"))
        		 continue;
        	 String value = map.get(name).toString();
        	 Filter filter = new SingleColumnValueFilter(Bytes.toBytes(cf), Bytes.toBytes(name), CompareFilter.CompareOp.EQUAL, Bytes.toBytes(value));
        	 rowkeyList.addFilter(filter);
         }
        
         //增加菜单的过滤器链
         if(mmenu!=null) {
	         List<Filter> menuList = new ArrayList<Filter>();
         	for(String menu:mmenu) {
         		Filter mFilter = new SingleColumnValueFilter(Bytes.toBytes(cf), Bytes.toBytes(mname), CompareFilter.CompareOp.EQUAL, Bytes.toBytes(menu));
         		menuList.add(mFilter);
         	}    	 
	        
         	FilterList menuLists = new FilterList(FilterList.Operator.MUST_PASS_ONE,menuList);
         	rowkeyList.addFilter(menuLists);
         }
         
         // An empty list is not set, so a map with no column conditions scans every row in the
         // range.
         if(rowkeyList.getFilters().size()>0)
        	 scan.setFilter(rowkeyList);
         
         return scan;
	}
	
	
	/*
	 * 根据传入的条件来生成Scan
	 */
	public static Scan getScan(Map<String,Object> map,String cf)throws Exception
	{
		// Same as the menu overload without the menu group. The range and column logic is
		// duplicated, so a change must be made in both.
		Scan scan = new Scan();
        scan.setCaching(1000);
        scan.setCacheBlocks(false); 
        
        FilterList rowkeyList = new FilterList(); 
        String startRow = null;
		String endRow = null;
		String commonKey = null;
		 if(map.containsKey("id")){
        	commonKey = getRowKey(map.get("id").toString(), "");
        	startRow = commonKey+getIndex("0", Integer.valueOf(map.get("idLen").toString()));
        	endRow = commonKey+getIndex("9", Integer.valueOf(map.get("idLen").toString()));
        }
        else if(map.containsKey("startRow")&&map.containsKey("endRow")){
        	startRow = getRowKey(map.get("startRow").toString(),"")+getIndex("0",Integer.valueOf(map.get("idLen").toString()));
        	endRow = getRowKey(map.get("endRow").toString(),"")+getIndex("9",Integer.valueOf(map.get("idLen").toString()));
        }
        else if(map.containsKey("startRow")){
        	commonKey = getRowKey(map.get("startRow").toString(), "");
        	startRow = commonKey+getIndex("0", Integer.valueOf(map.get("idLen").toString()));
        	endRow = commonKey+getIndex("9", Integer.valueOf(map.get("idLen").toString()));
        }
        
        if(startRow!=null) scan.setStartRow(Bytes.toBytes(startRow));
        if(endRow!=null) scan.setStopRow(Bytes.toBytes(endRow));
        
         Iterator<String> it = map.keySet().iterator();
         while(it.hasNext()){
        	 String name = it.next();
        	 if(name.equalsIgnoreCase("id")||name.equalsIgnoreCase("idLen")||
        			 map.get(name)==null||name.equalsIgnoreCase("startRow")||name.equalsIgnoreCase("endRow"))
        		 continue;
        	 String value = map.get(name).toString();
        	 Filter filter = new SingleColumnValueFilter(Bytes.toBytes(cf), Bytes.toBytes(name), CompareFilter.CompareOp.EQUAL, Bytes.toBytes(value));
        	 rowkeyList.addFilter(filter);
         }   
         if(rowkeyList.getFilters().size()>0)
        	 scan.setFilter(rowkeyList);
         return scan;
	}
	
	/**
	 * Replaces the first four characters with a letter when they equal one of the six prefixes in
	 * the chain, and with nothing otherwise. The next two digits become letters[n-1], then the
	 * rest of src and dest are appended. Needs src of at least six characters with 01 to 26 in
	 * that field. Example: "20160312" gives "b"+"c"+"12" = "bc12".
	 */
	public static String getRowKey(String src,String dest)
	{
		String commonKey = "";
		if(src.substring(0,4).equals("2015"))
			commonKey = commonKey+letters[0];
		else if(src.substring(0,4).equals("2016"))
			commonKey = commonKey+letters[1];
		else if(src.substring(0,4).equals("2017"))
			commonKey = commonKey+letters[2];
		else if(src.substring(0,4).equals("2018"))
			commonKey = commonKey+letters[3];
		else if(src.substring(0,4).equals("2019"))
			commonKey = commonKey+letters[4];
		else if(src.substring(0,4).equals("2020"))
			commonKey = commonKey+letters[5];
		
		Integer index = Integer.valueOf(src.substring(4,6));
		commonKey = commonKey + letters[index-1] + src.substring(6,src.length())+dest;
		return commonKey;
	}
	
	/**
	 * Appends src until the length reaches max, so getIndex("0",3) is "000". A max of zero or less
	 * gives "", and a multi-character src can overshoot max.
	 */
	public static String getIndex(String src,Integer max)
	{
		String index = "";
		while(index.length()<max){
			index = index+src;
		}
		return index;
	}
}
