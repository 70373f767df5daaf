/*
 * Holds constants shared inside the com.baidu.location package: one service name string, a set of
 * int codes and one storage path. As interface fields they are all implicitly public, static and
 * final, and the interface itself is package-private, so only code in this package can read them.
 * Nothing here has behaviour; other classes use the values by name.
 */
package com.baidu.location;

import android.os.Environment;

interface an {

	public static final String l_4 = "baidu_location_service";

	public static final int A = 41;

	public static final int B = 81;

	public static final int C = 56;

	public static final int D = 54;

	public static final int E = 55;

	public static final int F = 51;

	public static final int G = 53;

	public static final int H = 13;

	public static final int i_2 = 52;

	public static final int char_ = 208; // 0xd0

	public static final int goto_ = 1;

	public static final int J = 22;

	public static final int K = 65;

	public static final int k = 31; // 0x1f

	public static final int j = 110; // 0x6e

	public static final int d_2 = 202; // 0xca

	public static final int else_ = 92; // '\\'

	public static final int long_ = 43;

	public static final int o_2 = 101; // 'e'

	public static final int p_2 = 57;

	public static final int P = 61;

	public static final int try_ = 25;

	public static final int Q = 64;

	public static final int R = 2048;

	public static final int S = 205; // 0xcd

	public static final int s_2 = 27;

	public static final int m_2 = 206; // 0xce

	public static final int T = 11;

	public static final int t_2 = 15;

	public static final int void_ = 26;

	public static final int u_2 = 4;

	public static final int byte_ = 2;

	public static final int n_2 = 3;

	public static final int case_ = 111; // 'o'

	public static final int g_2 = 0;

	public static final int new_ = 203; // 0xcb

	public static final int h_2 = 42;

	public static final int v = 63;

	public static final int x_2 = 62;

	public static final int M = 207; // 0xcf

	public static final int y_2 = 91; // '['

	public static final int z_2 = 71;

	public static final int r_2 = 23;

	public static final int e = 24;

	public static final int w = 201; // 0xc9

	public static final int c_2 = 14;

	public static final int q_2 = 28;

	public static final int b = 12;

	public static final int f_2 = 204; // 0xcc

	public static final int N = 21;

	/**
	 * O has the same value as goto_ (both 1), so a comparison against either one also matches the
	 * other.
	 */
	public static final int O = 1;

	public static final int I = 12000;

	/**
	 * Computed once, when the interface is first initialised, as the external storage directory's
	 * path with /baidu/tempdata appended; if the storage location changes later, this value keeps
	 * the old path.
	 */
	public static final String L = Environment
			.getExternalStorageDirectory().getPath()
			+ "/baidu/tempdata";
}
