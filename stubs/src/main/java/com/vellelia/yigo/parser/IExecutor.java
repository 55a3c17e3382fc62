// Stand-in for the Yigo script engine's executor (outside product): a script waiting for an async
// function goes on with its result, or stops with its error.
package com.vellelia.yigo.parser;

public interface IExecutor {

    void resume(Object result);

    void terminate(boolean cancel, Throwable error);
}
