// Stand-in for the Yigo script engine's evaluation context (outside product).
package com.vellelia.yigo.parser;

public interface IEvalContext {
}
