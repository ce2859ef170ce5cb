/*
 * Encodes and decodes standard Base64 with the A–Z, a–z, 0–9, + and / alphabet and = padding,
 * using two lookup tables filled in the static block. encode turns each 3 bytes into 4 characters
 * and pads the last group. decode drops spaces, tabs, CR and LF, and returns null for a null
 * string, a length not divisible by four, a character outside the alphabet, or padding that leaves
 * nonzero bits.
 */
package com.dorridex.playgame.coin.lib.util;

public final class Base64 {
	private static final byte decodeTable[];
	private static final char encodeTable[];

	public static String encode(byte[] binaryData){
		if(binaryData == null){
			return null;
		}
		int lengthDataBits = binaryData.length * 8;
		if(lengthDataBits == 0){
			return "";
		}
		// The leftover bits pick the tail: 5 bytes are 40 bits, which is one full triplet and 16
		// leftover bits, giving 8 characters.
		int fewerThan24bits = lengthDataBits % 24;
		int numberTriplets = lengthDataBits / 24;
		char encodedData[] = null;
		if(fewerThan24bits != 0){
			encodedData = new char[(numberTriplets + 1) * 4];
		}else{
			encodedData = new char[numberTriplets * 4];
		}
		byte k = 0;
		byte l = 0;
		byte i2 = 0;
		int encodedIndex = 0;
		int dataIndex = 0;
		for(int i = 0; i < numberTriplets; i++){
			k = binaryData[dataIndex++];
			l = binaryData[dataIndex++];
			i2 = binaryData[dataIndex++];
			byte b1 = (byte)(l & 15);
			byte b2 = (byte)(k & 3);
			// shift without sign extension for negative bytes
			byte b3 = (k & 0xffffff80) != 0 ? (byte)((k >> 2) ^ 0xc0) : (byte)(k >> 2);
			// The XOR clears the sign bits that >> brings in: for l = (byte)0xF0, l >> 4 is -1,
			// and -1 ^ 0xf0 gives 0x0F, the true top four bits.
			byte b4 = (l & 0xffffff80) != 0 ? (byte)((l >> 4) ^ 0xf0) : (byte)(l >> 4);
			byte b5 = (i2 & 0xffffff80) != 0 ? (byte)((i2 >> 6) ^ 0xfc) : (byte)(i2 >> 6);
			encodedData[encodedIndex++] = encodeTable[b3];
			// b2 moves the first byte's low two bits above b4's four bits, giving an index from 0
			// to 63.
			encodedData[encodedIndex++] = encodeTable[b4 | (b2 << 4)];
			encodedData[encodedIndex++] = encodeTable[(b5 | (b1 << 2))];
			encodedData[encodedIndex++] = encodeTable[(i2 & 0x3f)];
		}
		if(fewerThan24bits == 8){
			// One leftover byte gives two characters and "==": 'M' (0x4D) encodes as "TQ==".
			k = binaryData[dataIndex];
			byte b2 = (byte)(k & 3);
			byte b3 = (k & 0xffffff80) != 0 ? (byte)((k >> 2) ^ 0xc0) : (byte)(k >> 2);
			encodedData[encodedIndex++] = encodeTable[b3];
			encodedData[encodedIndex++] = encodeTable[(b2 << 4)];
			encodedData[encodedIndex++] = '=';
			encodedData[encodedIndex++] = '=';
		}else if(fewerThan24bits == 16){
			// Two leftover bytes give three characters and one "=": "Ma" encodes as "TWE=".
			k = binaryData[dataIndex];
			l = binaryData[(dataIndex + 1)];
			byte b1 = (byte)(l & 15);
			byte b2 = (byte)(k & 3);
			byte b3 = (k & 0xffffff80) != 0 ? (byte)((k >> 2) ^ 0xc0) : (byte)(k >> 2);
			byte b4 = (l & 0xffffff80) != 0 ? (byte)((l >> 4) ^ 0xf0) : (byte)(l >> 4);
			encodedData[encodedIndex++] = encodeTable[b3];
			encodedData[encodedIndex++] = encodeTable[(b4 | (b2 << 4))];
			encodedData[encodedIndex++] = encodeTable[(b1 << 2)];
			encodedData[encodedIndex++] = '=';
		}
		return new String(encodedData);
	}

	private static boolean isWhitespace(char c){
		return (c == ' ') || (c == '\r') || (c == '\n') || (c == '\t');
	}

	private static boolean isValidBase64Char(char c){
		// Characters at or above 128 are rejected before they can index the 128-entry table; '='
		// maps to -1, so it counts as invalid here.
		return (c < '\u0080') && (decodeTable[c] != -1);
	}

	private static boolean isPadding(char c){
		return (c == '=');
	}

	public static byte[] decode(String encoded){
		if(encoded == null){
			return null;
		}
		char chars[] = encoded.toCharArray();
		// Compacts the array in place; only the first len characters are read afterwards.
		int len = stripWhitespace(chars);
		if(len % 4 != 0){
			return null;
		}
		int numberQuadruple = len / 4;
		// An empty or all-whitespace string decodes to an empty array.
		if(numberQuadruple == 0){
			return new byte[0];
		}
		byte decodedData[] = new byte[numberQuadruple * 3];
		char b1;
		int i = 0;
		int dataIndex = 0;
		int dataIndex2 = 0;
		// Every quadruple except the last must be four alphabet characters; a '=' here makes the
		// result null.
		for(i = 0; i < numberQuadruple - 1; i++){
			b1 = chars[dataIndex++];
			char b2_char = chars[dataIndex++];
			char b3_char = chars[dataIndex++];
			char b4 = chars[dataIndex++];
			if(!isValidBase64Char(b1) || !isValidBase64Char(b2_char) || !isValidBase64Char(b3_char) || !isValidBase64Char(b4)){
				return null;
			}
			byte b1_decoded = decodeTable[b1];
			byte b2_decoded = decodeTable[b2_char];
			byte b3_decoded = decodeTable[b3_char];
			byte b4_decoded = decodeTable[b4];
			decodedData[(dataIndex2++)] = (byte)((b1_decoded << 2) | (b2_decoded >> 4));
			decodedData[(dataIndex2++)] = (byte)(((b2_decoded & 0xf) << 4) | ((b3_decoded >> 2) & 0xf));
			decodedData[(dataIndex2++)] = (byte)((b3_decoded << 6) | b4_decoded);
		}
		// last quadruple may carry '=' padding
		b1 = chars[dataIndex++];
		char b2_char = chars[dataIndex++];
		if(!isValidBase64Char(b1) || !isValidBase64Char(b2_char)){
			return null;
		}
		byte b1_decoded = decodeTable[b1];
		byte b2_decoded = decodeTable[b2_char];
		char b3_char = chars[dataIndex++];
		char b4 = chars[dataIndex++];
		if(!isValidBase64Char(b3_char) || !isValidBase64Char(b4)){
			// "xx==" encodes one byte, so the second character's low four bits must be zero: in
			// "TQ==", 'Q' is 16, and 16 & 0xf is 0, giving 0x4D.
			if(isPadding(b3_char) && isPadding(b4)){
				if((b2_decoded & 0xf) != 0){
					return null;
				}
				byte result[] = new byte[i * 3 + 1];
				System.arraycopy(decodedData, 0, result, 0, i * 3);
				result[(dataIndex2)] = (byte)((b1_decoded << 2) | (b2_decoded >> 4));
				return result;
			}
			// "xxx=" encodes two bytes, so the third character's low two bits must be zero.
			if(!isPadding(b3_char) && isPadding(b4)){
				byte b3_value = decodeTable[b3_char];
				if((b3_value & 3) != 0){
					return null;
				}
				byte result[] = new byte[i * 3 + 2];
				System.arraycopy(decodedData, 0, result, 0, i * 3);
				result[(dataIndex2++)] = (byte)((b1_decoded << 2) | (b2_decoded >> 4));
				result[dataIndex2] = (byte)(((b2_decoded & 0xf) << 4) | ((b3_value >> 2) & 0xf));
				return result;
			}
			// Any other mix, such as '=' followed by an alphabet character, is rejected.
			return null;
		}
		byte b3_decoded = decodeTable[b3_char];
		byte b4_decoded = decodeTable[b4];
		decodedData[(dataIndex2++)] = (byte)((b1_decoded << 2) | (b2_decoded >> 4));
		decodedData[(dataIndex2++)] = (byte)(((b2_decoded & 0xf) << 4) | ((b3_decoded >> 2) & 0xf));
		decodedData[(dataIndex2++)] = (byte)((b3_decoded << 6) | b4_decoded);
		return decodedData;
	}

	private static int stripWhitespace(char data[]){
		if(data == null){
			return 0;
		}
		int newSize = 0;
		int len = data.length;
		for(int i = 0; i < len; i++){
			if(!isWhitespace(data[i])){
				data[(newSize++)] = data[i];
			}
		}
		return newSize;
	}

	static{
		// decodeTable maps 'A'–'Z' to 0–25, 'a'–'z' to 26–51, '0'–'9' to 52–61, '+' to 62 and '/'
		// to 63, with -1 elsewhere; encodeTable is its inverse.
		decodeTable = new byte[128];
		encodeTable = new char[64];
		for (int i = 0; i < 128; i++){
			decodeTable[i] = -1;
		}
		for (int i = 'Z'; i >= 'A'; i--){
			decodeTable[i] = (byte)(i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--){
			decodeTable[i] = (byte)(i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--){
			decodeTable[i] = (byte)(i - '0' + 52);
		}
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
		for (int i = 0; i <= 25; i++){
			encodeTable[i] = (char)('A' + i);
		}
		int i = 0;
		for (int j = 26; i <= 25; j++){
			encodeTable[j] = (char)('a' + i);
			i++;
		}
		i = 0;
		for (int j = 52; i <= 9; j++){
			encodeTable[j] = (char)('0' + i);
			i++;
		}
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

}
