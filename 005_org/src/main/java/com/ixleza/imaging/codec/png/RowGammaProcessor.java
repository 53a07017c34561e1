/*
 * Applies gamma correction to decoded PNG scanlines through a lookup table chosen by bit depth.
 * The constructor decides once whether correction applies, for non-paletted images at 8 or 16
 * bits, and builds either a 256-entry byte table or a 256×256 table for 16-bit samples. processRow
 * then maps each colour sample of a row through that table and copies alpha samples unchanged.
 * When no table exists, the input row array itself is returned.
 */
package com.ixleza.imaging.codec.png;

class RowGammaProcessor {
	boolean gammaEnabled;
	byte[] gammaTable8;
	int[][] gammaTable16;
  ColorType colorType;
	int bitDepth;

  byte[] rowBuffer;
	
	private static final String[] messages = { decode(""), decode(""), decode(""), decode("") };

	// Strings are stored XOR-encoded with a rotating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 102;
				break;
			case 3:
				key = 10;
				break;
			default:
				key = 72;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

  public RowGammaProcessor(double fileGamma, double displayGamma, int bitDepth,
												 ColorType colorType) {
		this.colorType = colorType;
		this.bitDepth = bitDepth;
		
		gammaEnabled = ((colorType != ColorType.PALETTED) && (bitDepth == 8 || bitDepth == 16));
		
    if (!gammaEnabled) {
				return;
		}
		
    if (bitDepth == 8) {
			gammaTable8 = buildTable8(fileGamma, displayGamma);
      return;
		}
		
    if (bitDepth == 16) {
			gammaTable16 = buildTable16(fileGamma, displayGamma);
      return;
		}
		
		throw new IllegalArgumentException(messages[0]); 
		
	}

  private static byte[] buildTable8(double fileGamma, double displayGamma) {
		byte[] table = new byte[256];

		double g;
    // A file gamma at or below 1e-6 gives an exponent of 1, an identity table. Example: fileGamma
    // 0.45455 and displayGamma 2.2 multiply to about 1, so entry 128 becomes (byte)(255 × 0.50196
    // + 0.5) = 128.
    if (fileGamma > 1e-6) {
			g = 1.0 / (fileGamma * displayGamma);
		} else {
			g = 1.0;
		}
		
    for (int i = 0; i < 256; i++) {
			// The +0.5 rounds to nearest. Values 128 to 255 are stored as negative bytes and read
			// back correctly with & 0xff.
			table[i] = (byte) (255.0 * Math.pow(i / 255.0, g) + 0.5);
		}
		
		return table;
	}
		
  // The table is indexed as [low byte][high byte] of the 16-bit sample.
  private static int[][] buildTable16(double fileGamma, double displayGamma) {
		int[][] table = new int[256][256];

    // A null table makes processRow return 16-bit rows unchanged.
    if (displayGamma == 1.0) {
			return null;
		}

		double g;
    if (fileGamma > 1e-6) {
			g = 1.0 / (fileGamma * displayGamma);
		} else {
			g = 1.0;
		}

		// The exponent is inverted because the loop walks output levels and finds the highest
		// input for each, instead of evaluating the curve for all 65536 inputs.
		g = 1.0 / g;

    int i = 0;
    for (int j = 0; j < 256; j++) {
			double x = (j + 0.5) / 256.0;
			int v = (int) (65536.0 * Math.pow(x, g));
      // Inputs from the previous threshold up to v get level j, with the byte copied into both
      // halves, so 0x12 becomes 0x1212. With g of 1, level 0 covers inputs 0 to 128, since v =
      // (int)(65536 × 0.5 / 256) = 128.
      for (; i <= v; i++) {
				table[i & 0xff][i >> 8] = j | (j << 8);
			}
		}
		
    // Inputs above the last threshold (65408 when g is 1) saturate to 65535.
    for (; i < 65536; i++) {
			table[i & 0xff][i >> 8] = 65535;
		}
		
		return table;
	}
		
  public byte[] processRow(byte[] rowData) {
    // The buffer is sized by the first row and reused, so every row must have the same length and
    // the returned array is overwritten by the next call.
    if (rowBuffer == null) {
			rowBuffer = new byte[rowData.length];
    } else if (rowBuffer.length != rowData.length) {
      throw new IllegalArgumentException(messages[1]);
		}
		return processRow(rowData, rowBuffer);
	}

  public byte[] processRow(byte[] rowData, byte[] outRowData) {
    // Any bit depth other than 8 takes the 16-bit branch, where gammaTable16 is null, so such rows
    // pass through unchanged.
    if (bitDepth == 8) {
      if (gammaTable8 == null) {
				return rowData;
			}
			applyTable8(rowData, outRowData);
      return outRowData;
    } else {
      if (gammaTable16 == null) {
				return rowData;
			}
			applyTable16(rowData, outRowData);
      return outRowData;
		}
	}

  private void applyTable8(byte[] rowData, byte[] outRowData) {
    switch (colorType) {
		case GREYSCALE:
		case RGB:
			for (int i = 0; i < rowData.length; i++) {
				int index = rowData[i] & 0xff;
				outRowData[i] = gammaTable8[index];
			}
			break;

    // Samples alternate grey then alpha, so each step handles one pair.
    case GREYSCALE_ALPHA:
			for (int i = 0; i < rowData.length; i += 2) {
				// image sample
				int index = rowData[i] & 0xff;
				outRowData[i] = gammaTable8[index];
				
				// alpha sample
				outRowData[i + 1] = rowData[i + 1];
			}
			break;
			
    case RGBA:
			// pass alpha channel through
			for (int i = 0; i < rowData.length; i++) {
        if ((i & 3) == 3) { // alpha
					outRowData[i] = rowData[i];
        } else { // colour sample
					outRowData[i] = gammaTable8[rowData[i] & 0xff];
        }
			}
			break;
		
    default:
      throw new IllegalArgumentException(messages[2]);
		}
	}

  private void applyTable16(byte[] rowData, byte[] outRowData) {
    switch (colorType) {
		case GREYSCALE:
		case RGB:
			for (int i = 0; i < rowData.length / 2; i++) {
				// Rows are big-endian: the even byte is the high byte and becomes the second table
				// index, matching the [low][high] layout.
				int index = rowData[2 * i + 0] & 0xff;
				int value = rowData[2 * i + 1] & 0xff;
				writeSample16(outRowData, i, gammaTable16[value][index]);
			}
			break;			

    case GREYSCALE_ALPHA:
			// i counts 16-bit samples and steps over one grey and one alpha sample each time.
			for (int i = 0; i < rowData.length / 2; i += 2) {
				int index = rowData[2 * i + 0] & 0xff;
				int value = rowData[2 * i + 1] & 0xff;
				writeSample16(outRowData, i, gammaTable16[value][index]);
					
				writeSample16(outRowData, i + 1, readSample16(rowData, i + 1));
			}
			break;
			
    case RGBA:
			for (int i = 0; i < rowData.length / 2; i++) {
        // Every fourth 16-bit sample is alpha and is copied through as is.
        if ((i & 3) == 3) {
					writeSample16(outRowData, i, readSample16(rowData, i));
				} else {
					int index = rowData[2 * i + 0] & 0xff;
					int value = rowData[2 * i + 1] & 0xff;
					writeSample16(outRowData, i, gammaTable16[value][index]);
				}
			}
			break;
		
		default:
      throw new IllegalArgumentException(messages[3]);
		}		
	}
	
  private int readSample16(byte[] rowData, int index) {
		int rvalue = (rowData[2 * index] & 0xff) << 8;
		rvalue |= (rowData[2 * index  + 1] & 0xff);
		return rvalue;
	}

  private void writeSample16(byte[] rowData, int index, int value) {
		rowData[2 * index] = (byte)((value >> 8) & 0xff);
		rowData[2 * index + 1] = (byte)(value & 0xff);
	}
}
