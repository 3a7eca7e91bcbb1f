/*
 * Reads an icon configuration file, named by the icon.conf system property with a default path.
 * Each non-blank line not starting with # has an icon id, a colon, and a list of codes parsed with
 * ',' as delimiter. loadIconConfig maps each upper-cased code to its id, getCode lists all codes
 * upper-cased in file order, and getIconId lists the ids. convertContent HTML-escapes a message,
 * then replaces every code in it with an img tag for the matching icon under path/chat/icon/.
 * Every call rereads the file, and convertContent reads it twice.
 */
package inet.chat;

import inet.util.StringTool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ConfigTool {

	private static final String fileName = System.getProperty("icon.conf", "D://icon.conf");	
	
	/**
	 * Prints each code from the configured file, one per line.
	 */
	public static void main(String[] args) {

		String[] strTest = null;
		ConfigTool configTool = new ConfigTool();
		strTest = configTool.getCode();

		for(int i=0; i<strTest.length; i++){
			System.out.println(strTest[i]);
		}
	}

	public Hashtable loadIconConfig(){
		
		 Hashtable hashResult = null;
		 Collection keyCollection = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String line = in.readLine();

			hashResult = new Hashtable();
			while (line != null) {
				line = line.trim();
				if ((!"".equals(line)) && (!line.startsWith("#"))) {
					int idx = line.indexOf(":");
					// Only the first colon splits the line, so "smile::)" gives id "smile" and
					// code text ":)"; idx > 0 also rejects a line that begins with a colon.
					if (idx > 0) {
						String mapping = line.substring(0, idx);
						String keyString = line.substring(idx + 1);

						keyCollection = StringTool.parseString(keyString, ",");
						// Duyet
						Iterator it = keyCollection.iterator();
						while (it.hasNext()) {
							// A code listed under two ids ends up mapped to the one read last.
							hashResult.put(it.next().toString().toUpperCase(), mapping);
						}
					} else {
						System.out.println("   Seperator ':' is NOT found.");
					}
				}
				line = in.readLine();
			}
			in.close();
			return hashResult;
		} catch (Exception ex) {
			// On a read error, the partly filled table is returned, or null if the file could not
			// be opened.
			ex.printStackTrace();
		}
		return hashResult;

	}
	
	public String[] getCode(){
		
		String[] retArr = null;
		 Collection keyCollection = null;
		 Vector codeVec = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String line = in.readLine();

			while (line != null) {
				line = line.trim();
				if ((!"".equals(line)) && (!line.startsWith("#"))) {
					int idx = line.indexOf(":");
					if (idx > 0) {
						String keyString = line.substring(idx + 1);

						keyCollection = StringTool.parseString(keyString, ",");
						// Duyet
						Iterator it = keyCollection.iterator();
						while (it.hasNext()) {
							codeVec.add(it.next());

						}
					} else {
						System.out.println("   Seperator ':' is NOT found.");
					}
				}
				line = in.readLine();
			}
			in.close();
			
			int n = codeVec.size();
			
			retArr = new String[n];
			for(int i=0; i<n;i++){
				// Upper-cased so each entry matches a key built by loadIconConfig from the same
				// file.
				retArr[i] = codeVec.get(i).toString().toUpperCase();
				
			}
			
			
			return retArr;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retArr;
	}
	
	public String[] getIconId(){
		 String[] retArr = null;
		 Vector iconIdVec = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String line = in.readLine();

			while (line != null) {
				line = line.trim();
				if ((!"".equals(line)) && (!line.startsWith("#"))) {
					int idx = line.indexOf(":");
					if (idx > 0) {
						String mapping = line.substring(0, idx);
						// Ids are kept in file order, duplicates included.
						iconIdVec.add(mapping);
					} else {
						System.out.println("   Seperator ':' is NOT found.");
					}
				}
				line = in.readLine();
			}
			in.close();
			
			int n = iconIdVec.size();
			retArr = new String[n];
			for(int i=0; i<n; i++){
				retArr[i] = (String) iconIdVec.get(i);
			}
			return retArr;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retArr;
	}
	
	/**Thuc hien chuyen noi dung tin nhan co chua cac code
	 * thanh noi dung tin nhan da duoc thay the code bang icon
	 * @param content - noi dung tin nhan
	 * @param path - duong dan goc, dung truoc "/chat/icon/"
	 */
	public String convertContent(String content, String path){
		
		String[] symbolList = getCode();
		Hashtable iconHash = loadIconConfig();

		// The message is escaped first, and each code is escaped the same way before matching, so
		// a code "<3" is searched for as "&#60;3".
		String text = escapeHtml(content);
		String symbol = null;
		String nameImg = null;
		Collection indexColl = null;
		int k = 0;
		int index = -1;
		String strReplace = "";
		String temp = "";
		
		for(int i=0; i<symbolList.length; i++){
			symbol = escapeHtml(symbolList[i]);
			// First pass: a code at the very end of the message is replaced. The match is made
			// against the upper-cased text, so a code matches in any letter case.
			if(text.toUpperCase().endsWith(symbol)){
				nameImg = iconHash.get(symbolList[i]).toString().trim();
				strReplace = " <img src=\"" + path + "/chat/icon/" + nameImg + ".gif\" border=\"0\" /> ";
				
				text = text.substring(0, text.length()-symbol.length()) + strReplace;
				
			}
		}
		
		// Second pass: getIndex finds every position of the code before any of them is replaced.
		// Each earlier replacement shifts later positions by the tag length minus the code length,
		// which k times that difference adds back. Example: positions 0 and 3, a 2-character code
		// and a 40-character tag place the second replacement at 3 + 38 = 41.
		for(int i=0; i<symbolList.length; i++){
			symbol = escapeHtml(symbolList[i]);
			if(text.toUpperCase().indexOf(symbol) != -1){
				nameImg = iconHash.get(symbolList[i]).toString().trim();
				indexColl = getIndex(text, symbol);
				k = 0;
				Iterator it = indexColl.iterator();
				while(it.hasNext()){
					index = Integer.parseInt(it.next().toString()) + k * (strReplace.length() - symbol.length());
					strReplace = " <img src=\"" + path + "/chat/icon/" + nameImg + ".gif\"  border=\"0\" /> ";
					temp = text.substring(index + symbol.length());
					text = text.substring(0,index) + strReplace + temp;
					
					k++;
					
				}
			}
		}
		return text;
	}
	
	/**
	 * Replaces < > & " and ' with numeric character references and leaves every other character as
	 * is; null is returned unchanged.
	 */
	private static String escapeHtml(String s){
		if(s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '<': sb.append("&#60;"); break;
				case '>': sb.append("&#62;"); break;
				case '&': sb.append("&#38;"); break;
				case '"': sb.append("&#34;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns the start positions of symbol in the upper-cased content in increasing order. Each
	 * search resumes one symbol length after the last hit, so hits never overlap; symbol must
	 * already be upper-case to match.
	 */
	public Collection getIndex(String content, String symbol){
		
		Collection indexColl = new Vector();
		content = content.toUpperCase();
		if(content.startsWith(symbol))
			indexColl.add(0);
		// With no hit at 0, the start is minus the symbol length so the first search begins at 0;
		// after a hit at 0 it begins at symbol.length(). Example: "A:)B:)" with ":)" gives 1 and
		// 4.
		int idx = indexColl.isEmpty() ? -symbol.length() : 0;
		while(idx != -1){
			idx = content.indexOf(symbol, idx+symbol.length());
			if(idx != -1)
				indexColl.add(idx);
			
		}
		return indexColl;
	}
	
}
