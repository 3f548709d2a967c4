package com.talnora.fpl.ita.secu.bw.client.crypto.utils;

/**
 * Class to handle byte manipulations
 *
 */
public class ByteUtils {

	final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	private ByteUtils(){
		// utility class, not instantiable
	}

	public static byte[] appendByte(byte[] source, byte b){
		int srcLength = source.length;
		// Copies into a larger array, then zeroes the caller's source, so the source must not be
		// reused afterwards.
		byte[] sourcePlus1 = new byte[srcLength + 1];
		System.arraycopy(source, 0, sourcePlus1, 0, source.length);
		sourcePlus1[srcLength] = b;
		ByteUtils.clearByteArray(source);
		return sourcePlus1;
	}
	
	public static char[] byteToCharArray(byte[] source){
		char[] array = new char[source.length];
		for(int i = 0; i < source.length; i++){
			// Casts each byte straight to a char, so negative bytes become chars from U+FF80
			// upwards, not Latin-1.
			array[i] = (char) source[i];
		}
		return array;
	}
	
	public static String bytesToHex(byte[] bytes) {
		if(bytes == null)
			return null;
	    char[] hexChars = new char[bytes.length * 2];
	    for( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF avoids sign extension; the byte -1 gives 255, which prints as
	        // "FF".
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = HEX_ARRAY[v >>> 4];
	        hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	public static void clearByteArray(byte[] byteArray){
		if(byteArray == null){
			return;
		}
		int length = byteArray.length;
		for(int i = 0; i < length; i++){
			byteArray[i] = (byte) 0;
		}
	}
	
	/**
	 * Concatenates arrays.
	 * 
	 * @param source An arbitrary number of byte array to concatenate. Source must be not <code>null</code> .
	 * 
	 * @return the concatenated arrays
	 * 
	 * @throws NullPointerException If source is <code>null</code>. 
	 */
	public static byte[] concatenateArrays(byte[]... source){
		byte[] arraycopy = new byte[ByteUtils.sumOfSize(source)];
		int lengthCopied = 0;
		for(byte[] sar : source){
			System.arraycopy(sar, 0, arraycopy, lengthCopied, sar.length);
			lengthCopied += sar.length;
		}
		return arraycopy;
	}

	/**
	 * Extracts a binary coded decimal of size <code>nbBytes</code> value starting at <code>startIndex</code> byte of <code>data</code> in the Big Endian order.
	 *
	 * @param data The bytes where the BDC value is located.
	 * @param startIndex The index of the first byte of the BCD.
	 * @param nbBytes The size of the BCD value in bytes.
	 *
	 * @return Long representing the extracted BDC value.
	 *
	 * @exception NullPointerException If <code>data</code> is <code>null</code>.
	 * @exception IndexOutOfBoundsException If offset is negative or if offset + size is larger than the length of the byte array.
	 **/

	public static long extractBinaryCodedDecimal(byte[] data,int startIndex, int nbBytes){
		long res = 0;
		long decimalWeight = 1;
		byte tmpByte;
		int value;

		// Walks the digits from least to most significant. With nbBytes 2 and bytes 0x12 0x34 the
		// result is 1234. Nibbles above 9 are not checked.
		for (int digitNumber = 2 * nbBytes; digitNumber > 0; digitNumber--) {
			tmpByte = data[startIndex + (digitNumber - 1) / 2];

			if (digitNumber % 2 == 0){
				value = (tmpByte & 0x0F);
			}else{
				// An odd digit number selects the high nibble of the same byte.
				value = (tmpByte & 0xF0) >> 4;
			}

			res += value * decimalWeight;

			decimalWeight *= 10;
		}

		return res;
	}

	public static long getLong(byte[] vBytes) {
		long vLong = 0;
		if(vBytes == null){
			return 0;
		}
		
	    // Big-endian: the last byte is least significant. More than 8 bytes lose the leading ones
	    // through the shift wrap.
	    for (int i = vBytes.length - 1, k = 0; i >= 0; i--, k++) {
	        long aByte = vBytes[i] & 0xFF;
	        vLong |= aByte << 8 * k;
	    }
	    return vLong;
	}
	
	public static byte[] hexToBytes(String hex){
		// An empty string returns null rather than an empty array, and a null string throws. An
		// odd length throws StringIndexOutOfBoundsException.
		if(hex.isEmpty())
			return null;
		int len = hex.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Character.digit returns -1 for a non-hex character, which silently corrupts the
			// byte.
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
		                         + Character.digit(hex.charAt(i+1), 16));
		}
		return data;
	}
	
	
	public static byte[] intToByteArray(int a, int outputSize){
		byte[] ret = new byte[outputSize];
		
		// Big-endian: {0x01,0x02} for a=258 and size 2. For sizes above 4 the mask shifts to zero,
		// so leading bytes stay 0.
		for(int i = ret.length - 1, k=0xFF; i >=0;i--, k = k<<8){
			// shift the masked byte down to the lowest position before narrowing
			ret[i] = (byte) ((a & k) >>> (8 * (ret.length - 1 - i)));
		}
		
		
		return ret;
	}
	
	public static String leftPad(String input){
		//pad the given Hex string with '0 if an odd number of byte has been given
		if(input == null){
			return null;
		}
		String temp = new String(input);
		int size = temp.length();
		
		// Adds at most one leading zero, so hex strings get an even length.
		if(size % 2 == 1){
			//Odd
			temp = "0"+ temp;
		}
		
		return temp;
	}
	
	/**
	 * Helper method doing "sizeof" operations
	 * @param list list of byte arrays
	 * @return the number of bytes in the given list of byte arrays.
	 * @throws NullPointerException if source is <code>null</code> 
	 */
	public static int sumOfSize(byte[] ...list) {
		int sum = 0;
		for(byte[] el : list){
			sum += el.length;
		}
		return sum;
	}
	
	/**
	 * Does a XOR operation between two arrays up to the specified length
	 * @param first
	 * @param second
	 * @param outputSize
	 * @return
	 */
	public static byte[] xor(byte[] first, byte[] second, int outputSize) {
		
		// Only the first outputSize bytes are combined; longer arrays are fine.
		if(outputSize > first.length|| outputSize > second.length){
			throw new IllegalArgumentException("Number of bytes to xor is too big for the chosen arrays");
		}
		byte[] out = new byte[outputSize];
		
		for(int i=0; i < outputSize; i++){
			out[i] = (byte) (first[i] ^ second[i]);
		}
		
		return out;
	}
	
	/**
	 * Pads a String with '0' to make the resulting string to match a particular size
	 * @param input The input string to pad
	 * @param nbOfBytes
	 * @return If <code>input</code> is actually bigger than the number of byte required, 
	 * nothing is done (no truncation is performed). 
	 * <code>null</code> is input is <code>null</code>
	 */
	public static String leftPad(String input, int nbOfBytes){
		if(input == null)
			return null;
		String temp = new String(input);
		int length = temp.length();
		// The target length is in hex characters, two per byte; nbOfBytes 3 pads "ABC" to
		// "000ABC".
		if(length < nbOfBytes * 2){
			StringBuilder sb = new StringBuilder();
			while(length < nbOfBytes * 2){
				sb.append("0");
				length++;
			}
			sb.append(input);
			temp = sb.toString();
		}
		return temp;
	}
	
	/**
	 * Faster concatenateArrays when you already know the sum of the byte arrays length.
	 *  
	 * @param size The size of the final "array" in bytes
	 * @param byteArrays the byte arrays to concatenate
	 * 
	 * @return The concatenated byte array.
	 * 
	 * 
	 */
	public static byte[] concatenateArrays(int size, byte[]... byteArrays) {
		// A size smaller than the total length throws ArrayIndexOutOfBoundsException, and a larger
		// one leaves trailing zeros.
		byte[] output = new byte[size];
		int lengthCopied = 0;
		for(byte[] sar : byteArrays){
			System.arraycopy(sar, 0, output, lengthCopied, sar.length);
			lengthCopied += sar.length;
		}
		return output;
	}
	/**
	 * Concatenate the byte arrays in a single <code>array</code> of byte.
	 * 
	 * @see {@link ByteUtils#concatenateArrays(int, byte[]...)}
	 * 
	 * @param aByteArrays
	 * @return
	 */
	public static byte[] concatenateArrays(byte[] aByteArrays) {
		// This single-array overload just returns a copy of its argument.
		return concatenateArrays(sumOfSize(aByteArrays), aByteArrays);
	}


	public static boolean isSet(byte bitmap, int pos) {
		// Positions are 1-based: pos 1 is the lowest bit, and pos 8 is the sign bit.
		return (bitmap & (1 << (pos -1))) != 0 ? true : false;
	}

	public static byte setBit(byte bitmap, int pos, boolean status) {
		return (byte) (status ? bitmap | (1 << (pos-1)) : bitmap & (~(1 << (pos-1))) );
	}
	
}
