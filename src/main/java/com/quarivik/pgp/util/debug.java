/*
 * Console diagnostics gated by the static DEBUG flag: dump and say print only while it is true,
 * whereas log always writes to standard error.
 */
package com.quarivik.pgp.util;

public class debug {

	public static boolean DEBUG = false;
	public static void dump(String title, byte[] bytes) {
		if(!DEBUG) {return;}
		System.out.println("\nAbout to dump <"+title+">");
		for(int i=0; i<bytes.length; i++) {
			if(i%10 == 0) {
				System.out.print("\r\n");
			}
			System.out.print("  "+Integer.toHexString(0xFF & bytes[i]));
		}
		System.out.println("");
	}
	
	public static void log(String str) {
		System.err.println(str);
	}
	
	public static void say(String str) {
		if(DEBUG) {
			System.out.println(str);
		}
	}
	
}
