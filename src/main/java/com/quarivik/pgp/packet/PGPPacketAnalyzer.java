package com.quarivik.pgp.packet;

import com.quarivik.pgp.PGPException;
import com.quarivik.pgp.model.PGPScalar;
import com.quarivik.pgp.packet.signature.PGPUnknownSubPacket;
import com.quarivik.pgp.util.PGPInputStream;
import com.quarivik.pgp.util.debug;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads and writes PGP packet and signature subpacket headers, and builds
 * packet objects by their tags.
 */
public class PGPPacketAnalyzer {

	private static Map s_packetTypesMap = new HashMap();
	static {
		s_packetTypesMap.put("1","PGPPKEncryptedSessionKeyPacket");
		s_packetTypesMap.put("2","PGPSignaturePacket");
		s_packetTypesMap.put("3","PGPSKEncryptedSessionKeyPacket");
		s_packetTypesMap.put("4","PGPOnePassSignaturePacket");
		s_packetTypesMap.put("5","PGPPrivateKeyPacket");
		s_packetTypesMap.put("6","PGPPublicKeyPacket");
		s_packetTypesMap.put("7","PGPPrivateSubkeyPacket");
		s_packetTypesMap.put("8","PGPCompressedDataPacket");
		s_packetTypesMap.put("9","PGPSKEncryptedDataPacket");
		s_packetTypesMap.put("10","PGPMarkerPacket");
		s_packetTypesMap.put("11","PGPLiteralDataPacket");
		s_packetTypesMap.put("12","PGPTrustPacket");
		s_packetTypesMap.put("13","PGPUserIDPacket");
		s_packetTypesMap.put("14","PGPPublicSubkeyPacket");
	}
	
	private static Map s_subpacketTypesMap = new HashMap();
	static {
		s_subpacketTypesMap.put("2","PGPCreationTimeSubPacket");
		s_subpacketTypesMap.put("3","PGPExpirationTimeSubPacket");
		s_subpacketTypesMap.put("4","PGPExportableCertSubPacket");
		s_subpacketTypesMap.put("5","PGPTrustSigSubPacket");
		s_subpacketTypesMap.put("6","PGPRegExprSubPacket");
		s_subpacketTypesMap.put("7","PGPRevocableSubPacket");
		s_subpacketTypesMap.put("9","PGPKeyExpirationTimeSubPacket");
		s_subpacketTypesMap.put("10","PGPBackwardCompSubPacket");
		s_subpacketTypesMap.put("11","PGPPrefSKAlgorithmSubPacket");
		s_subpacketTypesMap.put("12","PGPRevocationKeySubPacket");
		s_subpacketTypesMap.put("16","PGPIssuerKeyIDSubPacket");
		s_subpacketTypesMap.put("20","PGPNotationSubPacket");
		s_subpacketTypesMap.put("21","PGPPrefHashAlgorithmSubPacket");
		s_subpacketTypesMap.put("22","PGPPrefCompAlgorithmSubPacket");
		s_subpacketTypesMap.put("23","PGPKeySrvPrefSubPacket");
		s_subpacketTypesMap.put("24","PGPPrefKeySrvSubPacket");
		s_subpacketTypesMap.put("25","PGPPrimaryUserIDSubPacket");
		s_subpacketTypesMap.put("26","PGPPolicyURLSubPacket");
		s_subpacketTypesMap.put("27","PGPKeyFlagSubPacket");
		s_subpacketTypesMap.put("28","PGPSignerUserIDSubPacket");
		s_subpacketTypesMap.put("29","PGPReasonForRevocSubPacket");
		s_subpacketTypesMap.put("30","PGPFeaturesSubPacket");
	}
	
	public static byte[] attachHead( int packetTag ,byte[] packetBody) throws Exception{
		byte[] ret = null;
		
		byte packetTagByte = (byte)(0xc0 | packetTag );
		
		int bodyLen = packetBody.length;
		if( bodyLen < 192 ){
		    /**
		     * The 2nd octet is in range of [0, 191].
			 */
			ret = new byte[ bodyLen + 2 ];
			ret[0] = packetTagByte;
			ret[1] = (byte)bodyLen;
			System.arraycopy(packetBody,0,ret,2,bodyLen);
		}else if( bodyLen >= 192 && bodyLen < 8384 ){
		    /**
		     * The 2nd octet is in range of [192, 223].
             */
			ret = new byte[ bodyLen + 3 ];
			ret[0] = packetTagByte;
			// bodyLen = (ret[1] - 192) * 256 + ret[2] + 192.
			ret[1] = (byte)(192 + (bodyLen - 192) / 256);
			ret[2] = (byte)((bodyLen - 192) % 256);
			System.arraycopy(packetBody,0,ret,3,bodyLen);
		}else{
		    /**
		     * The 2nd octet is 255, followed by a four-octet length.
		     */
			ret = new byte[ bodyLen + 6 ];
			PGPScalar len = new PGPScalar(String.valueOf(bodyLen));
			ret[0] = packetTagByte;
			ret[1] = (byte)0xff;
            ret[2] = (byte)(len.intValue() >> 24);
            ret[3] = (byte)(len.intValue() >> 16);
            ret[4] = (byte)(len.intValue() >> 8);
			ret[5] = (byte)(len.intValue());
			System.arraycopy(packetBody,0,ret,6,bodyLen);
		}
		
		String message = "Construct packet: " + getPacketImplClassName(String.valueOf(packetTag));
		if( debug.DEBUG ) System.out.println(message);
		
		return ret;
	}
	
	public static byte[] attachHead( int subPacketTag ,byte[] subPacketBody,boolean isCritical) throws Exception {
		
		byte[] ret = null;
		byte tagByte = 0;
		
		if( isCritical )
			tagByte = (byte)(((byte)subPacketTag) | 0x80);
		else
			tagByte = (byte)subPacketTag;
		
		int bodyLen = subPacketBody.length;
		// The length counts the type octet too.
		if( bodyLen + 1 < 192 ){
		    /**
		     * The 1st octet is in range of [0, 191].
		     */
			ret = new byte[ bodyLen + 2 ];
			ret[0] = (byte)(bodyLen + 1);
			ret[1] = tagByte;
			System.arraycopy(subPacketBody,0,ret,2,bodyLen);
		}else if( bodyLen + 1 >= 192 && bodyLen < 8384 ){
		    /**
		     * The 1st octet is in range of [192, 224].
		     */
			ret = new byte[ bodyLen + 3 ];
			// bodyLen + 1 = (ret[0] - 192) * 256 + ret[1] + 192.
			ret[0] = (byte)((bodyLen + 1 - 192) / 256 + 192);
			ret[1] = (byte)((bodyLen + 1 - 192) % 256);
			ret[2] = tagByte;
			System.arraycopy(subPacketBody,0,ret,3,bodyLen);
		}else{
		    /**
		     * The 1st octet is in range of [255].
             */
			ret = new byte[ bodyLen + 6 ];
			int len = bodyLen + 1;
			ret[0] = (byte)0xff;
            ret[1] = (byte)(len >> 24);
            ret[2] = (byte)(len >> 16);
            ret[3] = (byte)(len >> 8);
			ret[4] = (byte)(len);
			ret[5] = tagByte;
			System.arraycopy(subPacketBody,0,ret,6,bodyLen);
		}
		
		if( debug.DEBUG ) System.out.println("Construct subpacket: " + s_subpacketTypesMap.get(String.valueOf(subPacketTag)));
		
		return ret;	
	}
	
	public static PGPPacket[] getAllPackets( PGPInputStream inStream ) throws Exception{
		List packetList = new LinkedList();
		
		while( true ){
 			if( inStream.available() <= 0 ) break;
 			packetList.add(getNextPacket(inStream));
 		}
 		
 		PGPPacket[] aRet = new PGPPacket[packetList.size()];
 		Iterator iterator = packetList.iterator();
 		int i = 0;
 		while( iterator.hasNext() ){
 			aRet[i++] = (PGPPacket)iterator.next();
 		}
 		return aRet;
	}
	
	// Details for Signature sub packet has been specified in rfc 4880.
	public static PGPSignatureSubPacket[] getAllSubPackets( PGPInputStream inStream , int subPacketsLength ) throws Exception{
		byte[] aBuf = new byte[subPacketsLength];
		inStream.getBytes(aBuf);
		inStream = new PGPInputStream(aBuf);
		Vector subPacketList = new Vector();
		while( true ){
			PGPSignatureSubPacket s = getNextSubPacket(inStream); 
			if(  s != null )
				subPacketList.addElement(s);
			else
				break;
		}
 		
 		PGPSignatureSubPacket[] aRet = new PGPSignatureSubPacket[subPacketList.size()];
 		for( int i = 0 ; i < aRet.length ; i++ ){
 			aRet[i] = (PGPSignatureSubPacket)subPacketList.elementAt(i);
 		}
 		return aRet;
	}
	
	public static PGPPacket getNextPacket( PGPInputStream inStream ) throws Exception{
		//read in the header of this packet
		byte head = inStream.getByte();
		
		int packetType;
		int packetSubType = 0;
		int packetLength = 0;
		
 		//Check if this is a valid PGP packet.
 		if( (head & 0x80) == 0x00 ) 
 			throw new PGPPacketException("Invalid packet tag: " + head );
 		
 		/* The old format of the packet header consists of a Tag field and a Length field.*/
 		if( ( head & 0x40 ) == 0x00 ){
 			packetSubType = head & 0x03;
 			packetType = (head >> 2) & 0x0f;
 			packetLength = getPacketBodyLength_V3(packetSubType,inStream);
 		}else{
 			packetType = head & 0x3f;
 			int head2 = inStream.getUnsignedInt();
 			packetLength = getPacketBodyLength_V4(head2,inStream);
 		}
		
 		Class packetClass = Class.forName(getPacketImplClassName(String.valueOf(packetType)));
 		Constructor constructor = packetClass.getConstructor(new Class[]{ PGPInputStream.class, Integer.class });
 		PGPPacket ret = (PGPPacket)constructor.newInstance(new Object[]{inStream,new Integer(packetLength)});
 		
		if( debug.DEBUG ) System.out.println("Receive packet: " + ret.getClass().getName());
 	
 		return ret;		
 	}
 	
 	// Details for Signature sub packet has been specified in rfc 4880.
 	public static PGPSignatureSubPacket getNextSubPacket( PGPInputStream inStream ) throws Exception{
 		if( inStream.available() <= 0 ) return null;
 		
 		int subPacketBodyLength = 0;
 		int subPacketType;
 		PGPInputStream packetBodyStream = null;
 		PGPSignatureSubPacket ret;
 		boolean isCritical = false;
			
		subPacketBodyLength = getSubpacketBodyLength(inStream.getUnsignedInt(),inStream);
		if( subPacketBodyLength < 1 || subPacketBodyLength > inStream.available() )
			throw new PGPPacketException("Invalid subpacket length: " + subPacketBodyLength );
		int subPacketTypeByte = inStream.getByte();
		subPacketType = subPacketTypeByte & 0x7f;
		isCritical = (subPacketTypeByte & 0x80) > 0;
		
		byte[] aBuf = new byte[subPacketBodyLength - 1];
		inStream.getBytes(aBuf);
		subPacketBodyLength = aBuf.length;
		packetBodyStream = new PGPInputStream(aBuf);
		// A type without a class is kept as it is when it is not critical.
		if( !isCritical && s_subpacketTypesMap.get(String.valueOf(subPacketType)) == null )
			return new PGPUnknownSubPacket(subPacketType, aBuf);
		
		Class packetClass = Class.forName(getSubpacketImplClassName(String.valueOf(subPacketType)));
 		Constructor constructor = packetClass.getConstructor(new Class[]{ PGPInputStream.class, Integer.class, Boolean.class });
 		
 		
 		ret = (PGPSignatureSubPacket)constructor.newInstance(new Object[]{packetBodyStream,
 																		  new Integer(subPacketBodyLength),
 																		  new Boolean(isCritical)});
 		
		if( debug.DEBUG ) System.out.println("Receive subpacket: " + ret.getClass().getName());
 	
 		return ret;		
 	}
 	
 	private static int getPacketBodyLength_V3(int packetSubType ,PGPInputStream inStream) throws Exception{
 		int packetLength = 0;
 		/*
		 * Length of this packet depends on which format it is in, the value of the
		 * Type field should be in the range [0,2].
		 */
		if (packetSubType == 0x00) {
			packetLength = inStream.getUnsignedInt();
		} else if (packetSubType == 0x01) {
			packetLength = new PGPScalar(inStream,2).intValue();
		} else if (packetSubType == 0x02) {
			packetLength = new PGPScalar(inStream,4).intValue();
		} else if (packetSubType == 0x03) {
			// If the Length type is 3, the packet extends until the end of the file. 
			packetLength = inStream.available();
		}
		return packetLength;
 	}
 	
 	private static int getPacketBodyLength_V4(int head2 ,PGPInputStream inStream) throws Exception{
 		int packetLength = 0;
 		/*
 		 * Length of this packet depends on which format it is in.
		 * A one-octet Body Length header encodes packet lengths of 0 to 191 octets
		 * A two-octet Body Length header encodes packet lengths of 192 to 8383 octets
		 */
 		if( head2 < 192 ){
 			packetLength = head2;
 		}else if( head2 >= 192 && head2 < 224 ){
 			packetLength = ((head2 - 192 )<< 8) + inStream.getUnsignedInt() + 192;
 		}else if( head2 >= 224 && head2 < 255 ){
 			/*
 			 * Partial body length headers are encoded in a single octet. The first
 			 * octet is between 224 and 254, inclusive. The partial length is given in
			 * a power of 2, up to a maximum of 1 billion octets (2^30). 
 			 */
 			throw new PGPException("Partial body length type is not supported.");
 		}else if( head2 == 255 ){
 			/*
 			 * The 5-Octet Body Length header consists of a single octet holding the
			 * value 255, followed by a four-octet scalar. 
 			 */
 			packetLength = new PGPScalar(inStream,4).intValue();
 		}
 		return packetLength;
 	}
 	
 	private static boolean isPartialLength( int head2 ){
 		if( head2 >= 224 && head2 < 255 ) return true;
 		return false;
 	}
 	
 	private static String getPacketImplClassName( String type ) throws Exception{
 		
 		if( type == null || type.length() == 0  )
 			throw new PGPPacketException("Packet type is not defined.");
 		
 		String name = (String)s_packetTypesMap.get(type);
 		if( name == null ){
 			throw new PGPPacketException("Invalid packet type: " + type );
 		}
 		
 		StringBuffer buf = new StringBuffer();
 		buf.append("com.quarivik.pgp.packet.");
 		buf.append(name);
 		return buf.toString();
 	}
 	
 	private static int getSubpacketBodyLength( int head1 ,PGPInputStream inStream) throws Exception{
 		int packetLength = 0;
 		/*
 		 * Length of this packet depends on which format it is in.
		 * A one-octet Body Length header encodes packet lengths of 0 to 191 octets
		 * A two-octet Body Length header encodes packet lengths of 192 to 8383 octets
		 */
 		if( head1 > 0 && head1 < 192 ){
 			packetLength = head1;
 		}else if( head1 >= 192 && head1 < 255 ){
 			packetLength = ((byte)(head1 - 192 )<< 8) + inStream.getUnsignedInt() + 192;
 		}else if( head1 == 255 ){
 			/*
 			 * The 5-Octet Body Length header consists of a single octet holding the
			 * value 255, followed by a four-octet scalar. 
 			 */
 			packetLength = new PGPScalar(inStream,4).intValue();
 		}
 		return packetLength;
 	}
 	
 	private static String getSubpacketImplClassName( String type ) throws Exception{
 		
 		if( type == null || type.length() == 0  )
 			throw new PGPPacketException("Packet type is not defined.");
 		
 		String name = (String)s_subpacketTypesMap.get(type);
 		if( name == null ){
 			throw new PGPPacketException("Invalid packet type: " + type );
 		}
 		
 		StringBuffer buf = new StringBuffer();
 		buf.append("com.quarivik.pgp.packet.signature.");
 		buf.append(name);
 		return buf.toString();
 	}
 	
}
