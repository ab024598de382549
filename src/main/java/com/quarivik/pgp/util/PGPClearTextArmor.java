package com.quarivik.pgp.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Map;

/**
 * The clear text signed message armor.
 *
 */
public class PGPClearTextArmor extends PGPArmor{
	
	/**
	 * Cleat text.
	 */
	private String m_clearText;
	
	/**
	 * Signatures
	 */
	private PGPRawDataArmor[] m_signatures;
	
	/**
	 * Create a clear text armor.
	 * @param headers
	 * @param clearText
	 * @param signatures
	 */
	public PGPClearTextArmor(Map headers, String clearText, PGPRawDataArmor[] signatures)
	throws Exception{
		super(ARMOR_CLEAR_TEXT_MESSAGE, headers);
		m_clearText = clearText;
		m_signatures = signatures;
	}/*-End of constructor-*/
	
	/**
	 * Prefix any lines of the text that begin with '-' with the string "- ".
	 */
	private String dashEscape(String text)
	throws Exception{
		// readLine accepts \n, \r or \r\n, so every line comes out ending in CRLF, the last one
		// included.
		BufferedReader reader = new BufferedReader(new StringReader(text));
		StringBuffer doneText = new StringBuffer();

		String line;
		while ((line = reader.readLine()) != null) {
			// Any line beginning with a dash is escaped by the dash-escape
			// mechanism;
			if (line.startsWith("-")) {
				// Escaping keeps such lines from being read as armor lines; parseArmor strips the
				// "- " again.
				doneText.append("- ").append(line).append("\r\n");
			} else {
				doneText.append(line).append("\r\n");
			}
		}
		// readLine gives no empty last line after a final line break, but the text has one.
		if (text.endsWith("\n") || text.endsWith("\r")) {
			doneText.append("\r\n");
		}

		return doneText.toString();
	}/*-End of dash escape-*/
	
	/**
	 * Get signatures.
	 * @return
	 */
	public PGPRawDataArmor[] getSignatures(){
		return m_signatures;
	}/*-End of getSignatures-*/

	/**
	 * Get text.
	 * @return
	 */
	public String getText(){
		return m_clearText;
	}/*-End of getText-*/
	
	/**
	 * Remove trailing blanks at the end of the text.
	 */
	private String removeTrailingBlanks(String text){
		int index = text.length();
		// Only spaces, tabs, CR and LF at the very end of the given text are removed; an all-blank
		// text gives "". toSignatureData calls it for each line.
		while(--index>=0){
			char c = text.charAt(index);
			if(c!=' ' && c!='\t' && c!='\r' && c!='\n'){
				break;
			}
		}/*-End of removing-*/
		
		return text.substring(0, index+1);
	}/*-End of removeTrailingBlanks-*/
	
	/**
	 * Set signatures.
	 */
	public void setSignatures(PGPRawDataArmor[] sigs){
		m_signatures = sigs;
	}/*-End of setSignatures-*/
	
	/**
	 * Get the armor string.
	 */
	public String toArmorString()
	throws Exception{
		
		//head line
		StringBuffer armorBuf =	new StringBuffer(this.getArmorHeadLine());
		armorBuf.append("\r\n");
		
		// Write header.
		armorBuf.append(this.getArmorHeaderStr());
		
		// Write clear text, dash-escaped.	
		armorBuf.append("\r\n");
		// dashEscape ends the text with CRLF, which separates it from the first signature head
		// line.
		armorBuf.append(this.dashEscape(m_clearText));
		
		// Attach signatures.
		for(int i=0; i<m_signatures.length; i++){
			armorBuf.append(m_signatures[i].toArmorString());
		}
		
		return armorBuf.toString();
	}/*-End of toArmorString-*/
	
	/**
	 * Get signature data.<br>
	 * This is the clear text with trailing blanks removed from each line and
	 * every line ending made CRLF (RFC 4880 7.1).
	 */
	public String toSignatureData()
	throws Exception{
		
		// Clear text.
		String[] lines = m_clearText.split("\r?\n", -1);
		StringBuffer clearText = new StringBuffer(removeTrailingBlanks(lines[0]));
		for (int i = 1; i < lines.length; i++) {
			clearText.append("\r\n").append(removeTrailingBlanks(lines[i]));
		}

		return clearText.toString();
	}/*-End of toSignatureData-*/
}
