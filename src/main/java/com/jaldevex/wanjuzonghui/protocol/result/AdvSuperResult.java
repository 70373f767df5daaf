package com.jaldevex.wanjuzonghui.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ads of an AdvResult as FileCache keeps them (without their loaded images).
 */
public class AdvSuperResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	ArrayList<Adv> list;

	ArrayList<Adv> smallAd;

	public void advToSuper(AdvResult r)
	{
		// Copies the lists into ArrayLists; the Adv objects themselves are shared with the
		// AdvResult.
		list = new ArrayList<Adv>(r.list);
		smallAd = new ArrayList<Adv>(r.smallAd);
	}
}
