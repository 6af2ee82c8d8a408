/*
 * Collects Android attribute resource ids into int arrays, one per styleable, and exposes three of
 * them under descriptive names at the top level. Each array is what obtainStyledAttributes takes:
 * the TypedArray it returns has one slot per element at the same index, so a view reads its
 * attribute values by position. Ids that begin 0x0101 are framework attributes and ids that begin
 * 0x7f01 are the app's own, following the package-type-entry layout of Android resource ids. The
 * top-level fields refer to the nested arrays rather than copying them, so both names reach the
 * same mutable array.
 */
package com.syvitia.android.linkmessenger;

/**
 * Resource id tables of the application.
 */
public final class AppResourceIds {

	/**
	 * Attribute id arrays of the styleable resources.
	 */
	public final static class Styleable {

		/**
		 * Twenty-seven app ids in ascending order; inserting or removing one shifts the TypedArray
		 * index of every later entry, so any code that reads by position must change with it.
		 */
		public final static int[] attrIdSet01 = {
			0x7f010002,
			0x7f010006,
			0x7f010008,
			0x7f010009,
			0x7f01000a,
			0x7f01000b,
			0x7f01000c,
			0x7f01000d,
			0x7f01000e,
			0x7f01000f,
			0x7f010010,
			0x7f010011,
			0x7f010012,
			0x7f010013,
			0x7f010014,
			0x7f010015,
			0x7f010016,
			0x7f010017,
			0x7f010018,
			0x7f010019,
			0x7f01001a,
			0x7f01001b,
			0x7f01001c,
			0x7f01001d,
			0x7f01001e,
			0x7f01001f,
			0x7f0100f3,
		};
		/**
		 * One framework id; the same id opens attrIdSet20, so one attribute can serve several
		 * styleables.
		 */
		public final static int[] attrIdSet02 = {
			0x010100b3,
		};
		public final static int[] attrIdSet03 = {
			0x0101013f,
		};
		/**
		 * Has zero entries, so no attribute index is valid for it.
		 */
		public final static int[] attrIdSet04 = {
		};
		/**
		 * Every id here except the last, 0x7f010020, also appears in attrIdSet01; ids repeat
		 * across sets because each set lists its attributes independently.
		 */
		public final static int[] attrIdSet05 = {
			0x7f010002,
			0x7f01000b,
			0x7f01000c,
			0x7f010010,
			0x7f010012,
			0x7f010020,
		};
		public final static int[] attrIdSet06 = {
			0x7f010021,
			0x7f010022,
		};
		public final static int[] attrIdSet07 = {
			0x7f010023,
		};
		/**
		 * Six ids, matching the six values named in the bubbleImageViewAttrs comment; that field
		 * refers to this same array.
		 */
		public final static int[] attrIdSet08 = {
			0x7f010024,
			0x7f010025,
			0x7f010026,
			0x7f010027,
			0x7f010028,
			0x7f010029,
		};
		/**
		 * Seventeen consecutive app ids, 0x7f01002a through 0x7f01003a, so index k holds
		 * 0x7f01002a plus k.
		 */
		public final static int[] attrIdSet09 = {
			0x7f01002a,
			0x7f01002b,
			0x7f01002c,
			0x7f01002d,
			0x7f01002e,
			0x7f01002f,
			0x7f010030,
			0x7f010031,
			0x7f010032,
			0x7f010033,
			0x7f010034,
			0x7f010035,
			0x7f010036,
			0x7f010037,
			0x7f010038,
			0x7f010039,
			0x7f01003a,
		};
		/**
		 * Also read through the top-level attrIdSet10, which is this array under another name; its
		 * two entries match the two attributes that field's comment lists.
		 */
		public final static int[] attrIdSet10 = {
			0x7f01003b,
			0x7f01003c,
		};
		/**
		 * Framework ids sort before app ids, so the two 0x0101 entries take indexes 0 and 1 and
		 * the seven app ids take indexes 2 to 8.
		 */
		public final static int[] attrIdSet11 = {
			0x010100c4,
			0x010100d4,
			0x7f010000,
			0x7f010005,
			0x7f01003d,
			0x7f01003e,
			0x7f01003f,
			0x7f010040,
			0x7f010041,
		};
		public final static int[] attrIdSet12 = {
			0x7f010042,
		};
		public final static int[] attrIdSet13 = {
			0x7f010043,
			0x7f010044,
			0x7f010045,
			0x7f010046,
			0x7f010047,
		};
		public final static int[] attrIdSet14 = {
			0x7f010048,
			0x7f010049,
			0x7f01004a,
			0x7f01004b,
			0x7f01004c,
			0x7f01004d,
			0x7f01004e,
			0x7f01004f,
			0x7f010050,
			0x7f010051,
			0x7f010052,
			0x7f010053,
			0x7f010054,
			0x7f010055,
			0x7f010056,
			0x7f010057,
			0x7f010058,
			0x7f010059,
		};
		public final static int[] attrIdSet15 = {
			0x7f01005a,
			0x7f01005b,
			0x7f01005c,
			0x7f01005d,
			0x7f01005e,
			0x7f01005f,
			0x7f010060,
			0x7f010061,
		};
		/**
		 * Four ids for listItemViewAttrs, which points at this array; the count matches the four
		 * attributes that field's comment names.
		 */
		public final static int[] attrIdSet16 = {
			0x7f010062,
			0x7f010063,
			0x7f010064,
			0x7f010065,
		};
		public final static int[] attrIdSet17 = {
			0x7f010066,
			0x7f010067,
			0x7f010068,
		};
		/**
		 * 0x010100d4 is shared by attrIdSet11, 18, 36, 39 and 41; editing it in one set leaves the
		 * others unchanged.
		 */
		public final static int[] attrIdSet18 = {
			0x010100d4,
			0x7f010000,
			0x7f010004,
			0x7f010005,
			0x7f010007,
			0x7f010069,
			0x7f01006a,
		};
		public final static int[] attrIdSet19 = {
			0x010100af,
			0x010100c4,
			0x01010126,
			0x01010127,
			0x01010128,
			0x7f01000f,
			0x7f01006b,
			0x7f01006c,
			0x7f01006d,
		};
		public final static int[] attrIdSet20 = {
			0x010100b3,
			0x010100f4,
			0x010100f5,
			0x01010181,
		};
		public final static int[] attrIdSet21 = {
			0x7f01006e,
			0x7f01006f,
			0x7f010070,
			0x7f010071,
			0x7f010072,
		};
		public final static int[] attrIdSet22 = {
			0x010102ac,
			0x010102ad,
		};
		public final static int[] attrIdSet23 = {
			0x7f010073,
			0x7f010074,
			0x7f010075,
		};
		/**
		 * Sixteen consecutive app ids, 0x7f010076 to 0x7f010085.
		 */
		public final static int[] attrIdSet24 = {
			0x7f010076,
			0x7f010077,
			0x7f010078,
			0x7f010079,
			0x7f01007a,
			0x7f01007b,
			0x7f01007c,
			0x7f01007d,
			0x7f01007e,
			0x7f01007f,
			0x7f010080,
			0x7f010081,
			0x7f010082,
			0x7f010083,
			0x7f010084,
			0x7f010085,
		};
		public final static int[] attrIdSet25 = {
			0x0101000e,
			0x010100d0,
			0x01010194,
			0x010101de,
			0x010101df,
			0x010101e0,
		};
		/**
		 * Seventeen ids: thirteen framework ids at indexes 0 to 12, then four app ids at indexes
		 * 13 to 16.
		 */
		public final static int[] attrIdSet26 = {
			0x01010002,
			0x0101000e,
			0x010100d0,
			0x01010106,
			0x01010194,
			0x010101de,
			0x010101df,
			0x010101e1,
			0x010101e2,
			0x010101e3,
			0x010101e4,
			0x010101e5,
			0x0101026f,
			0x7f010086,
			0x7f010087,
			0x7f010088,
			0x7f010089,
		};
		public final static int[] attrIdSet27 = {
			0x010100ae,
			0x0101012c,
			0x0101012d,
			0x0101012e,
			0x0101012f,
			0x01010130,
			0x01010131,
			0x7f01008a,
		};
		public final static int[] attrIdSet28 = {
			0x7f01008b,
			0x7f01008c,
			0x7f01008d,
			0x7f01008e,
			0x7f01008f,
			0x7f010090,
			0x7f010091,
			0x7f010092,
			0x7f010093,
			0x7f010094,
			0x7f010095,
			0x7f010096,
			0x7f010097,
		};
		public final static int[] attrIdSet29 = {
			0x01010176,
			0x7f010098,
		};
		public final static int[] attrIdSet30 = {
			0x7f010099,
		};
		public final static int[] attrIdSet31 = {
			0x7f01009a,
		};
		public final static int[] attrIdSet32 = {
			0x7f01009b,
			0x7f01009c,
			0x7f01009d,
			0x7f01009e,
			0x7f01009f,
			0x7f0100a0,
			0x7f0100a1,
			0x7f0100a2,
		};
		public final static int[] attrIdSet33 = {
			0x010100da,
			0x0101011f,
			0x01010220,
			0x01010264,
			0x7f0100a3,
			0x7f0100a4,
			0x7f0100a5,
			0x7f0100a6,
			0x7f0100a7,
			0x7f0100a8,
			0x7f0100a9,
			0x7f0100aa,
			0x7f0100ab,
			0x7f0100ac,
			0x7f0100ad,
		};
		public final static int[] attrIdSet34 = {
			0x0101011d,
			0x7f0100ae,
			0x7f0100af,
			0x7f0100b0,
			0x7f0100b1,
			0x7f0100b2,
			0x7f0100b3,
			0x7f0100b4,
		};
		public final static int[] attrIdSet35 = {
			0x7f0100b5,
			0x7f0100b6,
			0x7f0100b7,
			0x7f0100b8,
			0x7f0100b9,
			0x7f0100ba,
			0x7f0100bb,
			0x7f0100bc,
			0x7f0100bd,
			0x7f0100be,
		};
		public final static int[] attrIdSet36 = {
			0x010100af,
			0x010100d4,
			0x01010175,
			0x01010176,
			0x01010262,
			0x010102ac,
			0x010102ad,
			0x7f0100bf,
			0x7f0100c0,
			0x7f0100c1,
			0x7f0100c2,
		};
		public final static int[] attrIdSet37 = {
			0x01010124,
			0x01010125,
			0x01010142,
			0x7f0100c3,
			0x7f0100c4,
			0x7f0100c5,
			0x7f0100c6,
			0x7f0100c7,
			0x7f0100c8,
			0x7f0100c9,
		};
		/**
		 * Eighty ids: one framework id at index 0, then the consecutive app ids 0x7f0100ca to
		 * 0x7f010118 at indexes 1 to 79, so index k from 1 holds 0x7f0100c9 plus k; 0x7f0100f3
		 * also appears in attrIdSet01.
		 */
		public final static int[] attrIdSet38 = {
			0x01010057,
			0x7f0100ca,
			0x7f0100cb,
			0x7f0100cc,
			0x7f0100cd,
			0x7f0100ce,
			0x7f0100cf,
			0x7f0100d0,
			0x7f0100d1,
			0x7f0100d2,
			0x7f0100d3,
			0x7f0100d4,
			0x7f0100d5,
			0x7f0100d6,
			0x7f0100d7,
			0x7f0100d8,
			0x7f0100d9,
			0x7f0100da,
			0x7f0100db,
			0x7f0100dc,
			0x7f0100dd,
			0x7f0100de,
			0x7f0100df,
			0x7f0100e0,
			0x7f0100e1,
			0x7f0100e2,
			0x7f0100e3,
			0x7f0100e4,
			0x7f0100e5,
			0x7f0100e6,
			0x7f0100e7,
			0x7f0100e8,
			0x7f0100e9,
			0x7f0100ea,
			0x7f0100eb,
			0x7f0100ec,
			0x7f0100ed,
			0x7f0100ee,
			0x7f0100ef,
			0x7f0100f0,
			0x7f0100f1,
			0x7f0100f2,
			0x7f0100f3,
			0x7f0100f4,
			0x7f0100f5,
			0x7f0100f6,
			0x7f0100f7,
			0x7f0100f8,
			0x7f0100f9,
			0x7f0100fa,
			0x7f0100fb,
			0x7f0100fc,
			0x7f0100fd,
			0x7f0100fe,
			0x7f0100ff,
			0x7f010100,
			0x7f010101,
			0x7f010102,
			0x7f010103,
			0x7f010104,
			0x7f010105,
			0x7f010106,
			0x7f010107,
			0x7f010108,
			0x7f010109,
			0x7f01010a,
			0x7f01010b,
			0x7f01010c,
			0x7f01010d,
			0x7f01010e,
			0x7f01010f,
			0x7f010110,
			0x7f010111,
			0x7f010112,
			0x7f010113,
			0x7f010114,
			0x7f010115,
			0x7f010116,
			0x7f010117,
			0x7f010118,
		};
		/**
		 * Fifteen ids; 0x7f010004 at index 3 is also in attrIdSet18 and attrIdSet41.
		 */
		public final static int[] attrIdSet39 = {
			0x01010095,
			0x01010098,
			0x010100d4,
			0x7f010004,
			0x7f010119,
			0x7f01011a,
			0x7f01011b,
			0x7f01011c,
			0x7f01011d,
			0x7f01011e,
			0x7f01011f,
			0x7f010120,
			0x7f010121,
			0x7f010122,
			0x7f010123,
		};
		/**
		 * Twenty-two ids: two framework ids and seven app ids shared with attrIdSet01 come first,
		 * followed by the thirteen ids from 0x7f010124 to 0x7f010130.
		 */
		public final static int[] attrIdSet40 = {
			0x010100af,
			0x01010140,
			0x7f010006,
			0x7f01000a,
			0x7f01001a,
			0x7f01001b,
			0x7f01001c,
			0x7f01001d,
			0x7f01001f,
			0x7f010124,
			0x7f010125,
			0x7f010126,
			0x7f010127,
			0x7f010128,
			0x7f010129,
			0x7f01012a,
			0x7f01012b,
			0x7f01012c,
			0x7f01012d,
			0x7f01012e,
			0x7f01012f,
			0x7f010130,
		};
		public final static int[] attrIdSet41 = {
			0x010100d4,
			0x7f010004,
			0x7f010131,
			0x7f010132,
			0x7f010133,
		};
		public final static int[] attrIdSet42 = {
			0x010100da,
			0x7f010134,
			0x7f010135,
		};
		public final static int[] attrIdSet43 = {
			0x7f010136,
			0x7f010137,
			0x7f010138,
			0x7f010139,
			0x7f01013a,
			0x7f01013b,
		};
		public final static int[] attrIdSet44 = {
			0x010100d0,
			0x010100f2,
			0x010100f3,
		};
		public final static int[] attrIdSet45 = {
			0x7f01013c,
			0x7f01013d,
			0x7f01013e,
			0x7f01013f,
			0x7f010140,
			0x7f010141,
		};
		public final static int[] attrIdSet46 = {
			0x7f010142,
			0x7f010143,
			0x7f010144,
			0x7f010145,
		};
		/**
		 * The last set, with two app ids; 0x7f010147 is the highest id listed in any set.
		 */
		public final static int[] attrIdSet47 = {
			0x7f010146,
			0x7f010147,
		};

	}

	/**
	 * BubbleImageView: arrow offset, arrow width, arrow height, arrow slant, corner radius (all
	 * dimensions) and the arrow side (0 left, 1 right).
	 */
	public final static int[] bubbleImageViewAttrs = Styleable.attrIdSet08;

	/**
	 * ClipBoundImageView: border width (dimension) and border colour.
	 */
	public final static int[] attrIdSet10 = Styleable.attrIdSet10;

	/**
	 * ListItemView: title, content (strings), right image (reference) and separator type
	 * (0 as laid out, 1 at the bottom, 2 hidden).
	 */
	public final static int[] listItemViewAttrs = Styleable.attrIdSet16;
}
