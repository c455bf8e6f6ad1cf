/*
 * Prints the debug prefix plus obj.toString() to standard output while enableOut is true; a null
 * obj throws NullPointerException.
 */
package cn.mirero.utils;

public class System_Out {
	private static boolean enableOut = true;
	
	private static String debug = "";
	
	public static void systemOut(Object obj){
		if(enableOut){
			System.out.println(debug+obj.toString());
		}
	}

}
