/*
 * Parses key=value command-line arguments into a condition map, splitting the menu value on
 * commas, then prints the Scan that HBaseScan builds for family cf, adding the menu column's
 * values only when given.
 */
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hbase.client.Scan;
import org.ellatia.scan.HBaseScan;

/*
 * Builds a Scan from key=value arguments, e.g. id=20160312 idLen=3 status=open menu=tea,cake,
 * and prints it. "menu" gives the menu values of column menu; the other keys are conditions.
 */
public class ScanExample {
	public static void main(String[] args) throws Exception {
		Map<String,Object> map = new HashMap<String,Object>();
		String[] menu = null;
		for (String arg : args) {
			// Limit 2 keeps any later '=' inside the value.
			String[] kv = arg.split("=", 2);
			if (kv[0].equals("menu"))
				menu = kv[1].split(",");
			else
				map.put(kv[0], kv[1]);
		}
		Scan scan = menu == null ? HBaseScan.getScan(map, "cf") : HBaseScan.getScan(map, "cf", menu, "menu");
		System.out.println(scan);
	}
}
