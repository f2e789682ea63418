/*
 * Turns a byte count into a string with two decimals and a unit suffix by dividing by 1024 until
 * the value is below 1024.
 */
package com.zennotec.ebcp.exchange.xtpz.util;

import java.text.DecimalFormat;

public class FileSizeUtil {
	 public static String formatFileSize( long  length){
		 int  i = 0;
		 // 商 
		 Double size = new Double(length);
		 // Each pass moves up one unit and i counts the passes, so 1536 divides once to 1.5 with i
		 // = 1 and returns 1.50KB.
		 while (size >= 1024) { 
			 size = size/1024; 
			 i ++; 
	     } 
		 // The pattern keeps two decimals but prints no leading zero, so a length of 0 comes out
		 // as .00B.
		 DecimalFormat df = new DecimalFormat("#.00");
		 String filesize = df.format(size);
		 switch (i) {
	         case 0: 
	        	 filesize = filesize+"B";
	         	break;
	         case 1:
	         	 filesize = filesize + "KB";
	         	break;
	        case 2: 
	        	filesize = filesize+"MB";
	        	break;
	        case 3: 
	       	 	 filesize = filesize + "GB";
	       	 	break;
	        case 4: 
	       	 	 filesize = filesize  +"TB";
	       	 	break;
	         default:
	        	 filesize = filesize+"B";
	         	break;
	     }
		 return filesize;
	 }

}
