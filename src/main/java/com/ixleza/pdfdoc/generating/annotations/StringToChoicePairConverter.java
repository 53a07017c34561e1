package com.ixleza.pdfdoc.generating.annotations;

import java.util.function.Function;

/**
 * Makes a choice of a text that is both shown and exported.
 */
class StringToChoicePairConverter implements Function<String, ChoicePair> {
	@Override
	public ChoicePair apply(String name) {
		// Each call makes a new pair, so equal texts give distinct objects.
		return new ChoicePair(name);
	}
}
