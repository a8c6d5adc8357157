package com.bellelix.fingerzilla;

/**
 * NSString's hash (CoreFoundation's documented string hash) in 32-bit int arithmetic. Map files
 * store definition names as these hashes.
 */
public class NSStringHash
{
	public static int getStringHash(String str)
	{
		int nLength = str.length();
		int nResult = nLength;
		// Up to 96 characters all are hashed; longer strings use the first, middle and last 32.
		int[] aStarts = nLength <= 96 ? new int[] { 0 } : new int[] { 0, nLength / 2 - 16, nLength - 32 };
		for (int nStart : aStarts)
		{
			int nEnd = nLength <= 96 ? nLength : nStart + 32;
			int i = nStart;
			for (; i + 4 <= nEnd; i += 4)
				nResult = nResult * 67503105 + str.charAt(i) * 16974593 + str.charAt(i + 1) * 66049 + str.charAt(i + 2) * 257 + str.charAt(i + 3);
			for (; i < nEnd; i++)
				nResult = nResult * 257 + str.charAt(i);
		}
		return nResult + (nResult << (nLength & 31));
	}
}
