package com.quarivik.pgp.util;

import com.quarivik.pgp.PGPException;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is the base clas for all armor classes.<br>
 * Armor is a number type, for detail, see ARMOR_xx definitions.
 *
 */
public class PGPArmor {
	
	/**
	 * Clear text message.
	 */
	public static final int ARMOR_CLEAR_TEXT_MESSAGE = 0;
	
	/**
	 * Common message(message or compressed message).
	 */
	public static final int ARMOR_MESSAGE = 1;
	
	/**
	 * Public key block.
	 */
	public static final int ARMOR_PUBLIC_KEY = 2;
	
	/**
	 * Private key block.
	 */
	public static final int ARMOR_PRIVATE_KEY = 3;
	
	/**
	 * Detached signature.
	 */
	public static final int ARMOR_SIGNATURE = 4;
	
	/**
	 * Armor Types, for detail, see ARMOR_XX definition.
	 */
	public static final String[][] ARMOR_TYPES ={//clear text message
												 {"BEGIN PGP SIGNED MESSAGE", ""},
												 //Common message
												 {"BEGIN PGP MESSAGE", "END PGP MESSAGE"},
												 //Public key bloc
												 {"BEGIN PGP PUBLIC KEY BLOCK",
												  "END PGP PUBLIC KEY BLOCK"},
												 //Private key bloc. 
												{"BEGIN PGP PRIVATE KEY BLOCK", 
												 "END PGP PRIVATE KEY BLOCK"},	
												 //Detached signature
												{"BEGIN PGP SIGNATURE",
												 "END PGP SIGNATURE"}
												};
	
	/**
	 * Armor header key for version.
	 */
	public static final String HK_VERSION="Version";
	
	/**
	 * Armor header key for comment.
	 */
	public static final String HK_COMMENT="Comment";
	
	/**
	 * Armor header key for message id.
	 */
	public static final String HK_MESSAGE_ID="MessageID";
	
	/**
	 * Armor header key for hash algorithm.
	 */
	public static final String HK_HASH="Hash";
	
	/**
	 * Armor header key for charset.
	 */
	public static final String HK_CHAR_SET="Charset";
	
	/**
	 * OpenPGP version.
	 */
	public static final String VERSION = "Open PGP 1.0";
	
	/**
	 * Armor type.
	 * For detail, see ARMOR_TYPES.
	 */
	protected int m_type;
	
	/**
	 * Armor headers.
	 */
	protected Map m_headers;
	
	/**
	 * The constructor
	 * @param type
	 * @param headers
	 */
	protected PGPArmor(int type, Map headers){
		m_type = type;
		m_headers = headers;
	}/*-End of the constructor-*/
	
	/**
	 * Get Armor head line.
	 * @return
	 */
	protected String getArmorHeadLine(){
		StringBuffer tail = new StringBuffer("-----");
		// m_type indexes ARMOR_TYPES directly and must be one of the ARMOR_ values; ARMOR_MESSAGE
		// gives "-----BEGIN PGP MESSAGE-----".
		tail.append(ARMOR_TYPES[m_type][0]).append("-----");
		return tail.toString();
	}/*-End of getArmorHeadLine-*/
	
	/**
	 * Get armor header string.
	 * @return
	 */
	protected String getArmorHeaderStr(){
		// A null map is replaced here, so getHeader afterwards returns this empty map, not null.
		if(m_headers==null){
			m_headers = new HashMap();
		}
		StringBuffer buffer = new StringBuffer();
		// Header order follows the map's iteration order, which a HashMap leaves unspecified.
		Iterator itr = m_headers.keySet().iterator();
		while(itr.hasNext()){
			//get key and value
			String key = (String)itr.next();
			String value = (String)m_headers.get(key);
			// Each header becomes one "key: value" line ending in CRLF; no headers gives an empty
			// string.
			buffer.append(key).append(": ").append(value);
			buffer.append("\r\n");
		}
		return buffer.toString();
	}/*-End of getArmorHeaderStr-*/
	
	/**
	 * Get armor tail line.
	 * @return
	 */
	protected String getArmorTailLine(){
		StringBuffer tail = new StringBuffer("-----");
		tail.append(ARMOR_TYPES[m_type][1]).append("-----");
		return tail.toString();
	}/*-End of getArmorTailLine-*/
	
	/**
	 * Get armor header.
	 * @return
	 */
	public Map getHeader(){
		return m_headers;
	}/*-End of getHeader-*/
	
	/**
	 * Get my armor type.
	 * @return
	 */
	public int getType(){
		return m_type;
	}/*-End of getArmorType-*/
	
	/**
	 * Parse a PGP armor message.
	 * @param reader: The message.
	 */
	public static PGPArmor parseArmor(Reader reader)
	throws Exception{

		BufferedReader bufferedReader;
		if (reader instanceof BufferedReader) {
			bufferedReader = (BufferedReader) reader;
		} else {
			bufferedReader = new BufferedReader(reader);
		}

		// Find head line.
		int type = -1;
		String line = null;
		// Lines before the first "-----BEGIN " line are skipped.
		while ((line = bufferedReader.readLine()) != null) {
			if (line.startsWith("-----BEGIN ")) {
				// Get armor type
				int index = line.indexOf("-----", 12);// search after "-----BEGIN ".
				if (index == -1) {
					throw new PGPException("Invalid armor head line.");
				}

				// Convert to our type
				String armorType = line.substring(5, index); // 5 is the length
																	// of
																	// "-----".
				for (int i = 0; i < ARMOR_TYPES.length; i++) {
					// For "-----BEGIN PGP MESSAGE-----", armorType is "BEGIN PGP MESSAGE", which
					// matches ARMOR_TYPES[1][0], so type becomes 1.
					if (armorType.equals(ARMOR_TYPES[i][0])) {
						type = i;
						break;
					}
				}/*-End of conversion-*/

				if (type == -1) {
					throw new PGPException(
							"Armor type not supported: " + armorType);
				}
				break;
			}
		}/*-End of find head line-*/

		// Read header.
		Map header = new HashMap();
		while ((line = bufferedReader.readLine()) != null) {
			// The header section ends at the first empty line.
			if (line.equals("")) {
				break;
			}
			int index = line.indexOf(": ");
			// A line with no ": ", or nothing after it, is rejected. The key ends at the first ":
			// ", so a value may itself contain ": "; a repeated key keeps its last value.
			if (index == -1 || index == line.length() - 2) {
				throw new PGPException("Invalid armor header: " + line);
			}
			// Get key and value.
			String key = line.substring(0, index);
			String value = line.substring(index + 2);
			header.put(key, value);
		}/*-End of reading header section-*/

		// Read text section.
		StringBuffer textBuffer = new StringBuffer();
		while ((line = bufferedReader.readLine()) != null) {
			// The line that stops this loop stays in line, because it is used below as checksum,
			// tail or signature head line. In a clear text message only the signature head line
			// ends the text, so a text line may start with "=".
			if ((line.startsWith("=") && type != ARMOR_CLEAR_TEXT_MESSAGE) || line.startsWith("-----")) {
				// Got the checksum or tail line.
				break;
			} else {
				// In a clear text message, dash-escaped lines start with "- ",
				// which is removed here.
				if (type == ARMOR_CLEAR_TEXT_MESSAGE) {
					if (line.startsWith("- ")) {
						line = line.substring(2);
					}
					textBuffer.append(line).append("\r\n");
				} else {
					// Other armor bodies are joined with no line breaks.
					textBuffer.append(line);
				}
			}
		}

		if (type == ARMOR_CLEAR_TEXT_MESSAGE) {
			// The stopping line, the signature head line, is handed on so parseArmors includes it.
			PGPArmor[] signs = parseArmors(bufferedReader, line);
			if (signs == null || signs.length == 0) {
				throw new PGPException("Missing signature for clear text message.");
			} else {
				PGPRawDataArmor[] signatures = new PGPRawDataArmor[signs.length];
				for (int i = 0; i < signs.length; i++) {
					// Every armor after the clear text must be a detached signature.
					if (signs[i].getType() != ARMOR_SIGNATURE) {
						throw new PGPException("Not a signature.");
					}
					signatures[i] = (PGPRawDataArmor) signs[i];
				}
				String text = textBuffer.toString();
				// The last CRLF is the break before the signature head line and is not part of the
				// text. An empty text has no line at all.
				if (text.length() > 0) {
					text = text.substring(0, text.length() - 2);// Removed the last "\r\n".
				}

				return new PGPClearTextArmor(header, text, signatures);
			}
		} else {
			// Read checksum
			if (line != null && line.startsWith("=")) {
				// The checksum keeps its encoded form, minus the leading "=".
				String checksum = line.substring(1);
				// The tail line must follow the checksum line.
				if ((line = bufferedReader.readLine()) != null && line.startsWith("-----END ")) {
					// Starting at 10 requires at least one character after "-----END ".
					int index = line.indexOf("-----", 10);// search after "-----END ".
					if (index == -1) {
						throw new PGPException("Invalid armor tail line.");
					}
					String armorType = line.substring(5, index);// 5 is the length of "-----"
					int t = -1;
					for (int i = 0; i < ARMOR_TYPES.length; i++) {
						if (armorType.equals(ARMOR_TYPES[i][1])) {
							t = i;
							break;
						}
					}
					// An unknown tail type leaves t at -1, which never equals a found type, so it
					// fails as a mismatch.
					if (t != type) {
						throw new PGPException(
								"Armor type not match." + armorType);
					}

					return new PGPRawDataArmor(type, header, textBuffer.toString(), checksum);
				}

				throw new PGPException("Missing tail line for message.");
			}

			throw new PGPException("Missing checksum in message.");
		}/*-End of checking checksum and tail line-*/
	}/*-End of parseArmor-*/
	
	/**
	 * Parse armors.
	 * @param reader a message containing multiply armor messages.
	 * @return all parsed armor objects in array. if empty, failed parse in.
	 * @throws Exception for occurs.
	 */
	public static PGPArmor[] parseArmors(Reader reader)
	throws Exception{
		return parseArmors(reader, null);
	}/*-End of parseArmor-*/
	
	/**
	 * Parse armors.
	 * @param reader a message containing multiply armor messages.
	 * @param lastLine a line already read, put before the rest of the message.
	 * @return all parsed armor objects in array. if empty, failed parse in.
	 * @throws Exception for occurs.
	 */		
	protected static PGPArmor[] parseArmors(Reader reader, String lastLine)
	throws Exception{
		BufferedReader bufferedReader;
		if (reader instanceof BufferedReader) {
			bufferedReader = (BufferedReader) reader;
		} else {
			bufferedReader = new BufferedReader(reader);
		}

		List armors = new LinkedList();
		// A line the caller already read goes first, so a head line consumed there is not lost.
		StringBuffer armor = lastLine==null?new StringBuffer():
										    new StringBuffer(lastLine).append("\r\n");
		String line = null;
		while((line = bufferedReader.readLine())!=null){
			armor.append(line).append("\r\n");
			// Each "-----END " line closes one armor; lines after the last one are dropped.
			if(line.startsWith("-----END ")){
				//parse the buffered armor.
				armors.add(parseArmor(new StringReader(armor.toString())));
				armor.delete(0, armor.length());
			}
		}/*-End of reading the armor string---*/
		
		// No armors gives an empty array, never null.
		PGPArmor[] doneArmor = new PGPArmor[armors.size()];
		Iterator iterator = armors.iterator();
		int index = 0;
		while(iterator.hasNext()){
			doneArmor[index++] = (PGPArmor)iterator.next();
		}/*-End of converting-*/
		
		return doneArmor;
	}/*-End of parseArmors-*/
	
	/**
	 * Get the armor string.
	 * @return
	 */
	public String toArmorString()
	throws Exception{
		// Subclasses override this; the base armor yields an empty string.
		return "";
	}/*-End of toArmorString-*/
	
}
