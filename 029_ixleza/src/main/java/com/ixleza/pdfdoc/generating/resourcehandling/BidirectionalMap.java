package com.ixleza.pdfdoc.generating.resourcehandling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A class used for mapping of paring objects.
 */
class BidirectionalMap<TLeft, TRight>{
	final MapOwner owner;
	Map<TLeft, TRight> leftToRight;
	Map<TRight, ArrayList<TLeft>> rightToLeft;
	private BidirectionalMap(MapOwner owner) {
		this.owner=owner;
		leftToRight = new HashMap<TLeft, TRight>();
		rightToLeft=new HashMap<TRight, ArrayList<TLeft>>();
	}
	/**
	 * In bidirectional map every value in left side should be unique. However a right side value can be mapped to multiple left side values.
	 * 
	 * @param left value in left side. Should be unique.
	 * @param right value in right side.
	 */
	public void put(TLeft left,TRight right){
		if(leftToRight.containsKey(left)) throw new IllegalArgumentException(strings[0]);
		leftToRight.put(left, right);
		ArrayList<TLeft> lefts = rightToLeft.get(right);
		if(lefts != null){
			if(lefts.contains(left))
				throw new IllegalArgumentException(strings[1]);
		}
		else{
			lefts = new ArrayList<TLeft>();
			rightToLeft.put(right, lefts);
		}
		lefts.add(left);
	}
	/**
	 * Tries to get right side value by left side value.
	 * @param left value in left side.
	 * @param value a value to return.
	 */
	public boolean tryGetRightByLeft(TLeft left,AtomicReference<TRight> value){
		value.set(leftToRight.get(left));
		return value.get()!=null;
	}
	/**
	 * Tries to get left side values by right side value.
	 * @param value a value to return.
	 * @param right value in right side.
	 */
	public boolean tryGetLeftByRight(AtomicReference<ArrayList<TLeft>> value,TRight right){
		value.set(rightToLeft.get(right));
		return value.get()!=null;
	}
	public Set<TLeft> getLefts(){
		return leftToRight.keySet();
	}
	public Set<TRight> getRights(){
		return rightToLeft.keySet();
	}

	// Decodes an XOR-obfuscated string.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 85;
					break;
				default:
					mask = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	private static final String[] strings;
	static{
		String[] constantPool = new String[2];
		constantPool[0] = decode("");
		constantPool[1] = decode("");
		strings = constantPool;
	}
}
