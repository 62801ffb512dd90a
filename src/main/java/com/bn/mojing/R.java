package com.bn.mojing;

public final class R
{
	public final static class drawable
	{
		public static final int bmp123 = 0x7f020000;
		public static final int strip = 0x7f020001;
		public static final int strip1 = 0x7f020002;
	};
	public final static class string 
	{
		public static final int mojing_activity = 0x7f030000;
	};
	public final static class attr
	{
	};
};
