/*
 * Maps four script function names to PushHelper calls: reading the channel id, and setting,
 * deleting or listing push tags. Set and delete take a JSON array as argument 0, copy its entries
 * into a string list and return true right after passing that list on. ListPushTags is declared
 * async, so the script executor waits until the tag callback either resumes it with a JSON array
 * or terminates it with the error.
 */
package com.vellelia.yeslibrary.baidupush;

import com.vellelia.yeslibrary.ui.form.expr.BaseViewFunctionImpl;
import com.vellelia.yeslibrary.ui.form.expr.ViewEvalContext;
import com.vellelia.yigo.parser.BaseFunImplCluster;
import com.vellelia.yigo.parser.IEvalContext;
import com.vellelia.yigo.parser.IExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PushFunImplCluster extends BaseFunImplCluster {

	@Override
	public Object[][] getImplTable() {
		// Each row pairs the name a script calls with the instance that handles it.
		return new Object[][] { { "GetChannelID", new GetChannelID() }, { "DeletePushTags", new DeletePushTags() },
				{ "ListPushTags", new ListPushTags() }, { "SetPushTags", new SetPushTags() },
		};
	}

	private class GetChannelID extends BaseViewFunctionImpl {
		@Override
		public Object evalImpl(String funName, ViewEvalContext context, Object[] args, IExecutor exec) throws Throwable {
			PushCore pd = PushHelper.getInstance(context.getContext());
			// Read synchronously from the shared PushCore, with no wait for binding to finish.
			return pd.getChannelId();
		}
	}

	private class SetPushTags extends BaseViewFunctionImpl {

		@Override
		public Object evalImpl(String funName, ViewEvalContext context, Object[] args, IExecutor exec) throws Throwable {
			JSONArray array = this.getJSONArray(0);
			// Without a JSON array at index 0, the call fails with a localized argument error that
			// names the function and argument 1.
			if (array == null) {
				throw new RuntimeException(context.getAppContext().getString(R.string.exc_fun_error_arguments, funName, 1));
			}
			List<String> tags = new ArrayList<>();
			int len = array.length();
			// Each entry goes through getString, so e.g. [1,"a"] yields the tags "1" and "a".
			for (int i = 0; i < len; i++) {
				tags.add(array.getString(i));
			}
			PushHelper.setTags(context.getContext(), tags);
			return true;
		}
	}

	private class ListPushTags extends BaseViewFunctionImpl {

		@Override
		public Object evalImpl(String funName, ViewEvalContext context, Object[] args, final IExecutor exec) throws Throwable {
			PushHelper.listTags(context.getContext(), new PushCallback<List<String>>() {
				@Override
				public void callback(List<String> obj, Exception e) {
					if (e == null) {
						try {
							// A failure while building the array also ends the executor, through
							// the catch below.
							JSONArray array = new JSONArray(obj);
							exec.resume(array);
						} catch (Throwable ex) {
							exec.terminate(false, ex);
						}
					} else {
						exec.terminate(false, e);
					}
				}
			});
			// Returned before the callback fires; the script's actual result arrives later through
			// exec.resume.
			return true;
		}

		@Override
		public boolean checkAsync(String name, IEvalContext context, Object[] pars) {
			// Always async, so the executor suspends until the callback calls resume or terminate.
			return true;
		}
	}

	private class DeletePushTags extends BaseViewFunctionImpl {
		@Override
		public Object evalImpl(String funName, ViewEvalContext context, Object[] args, IExecutor exec) throws Throwable {
			// Same argument check and conversion as SetPushTags; the list then goes to deleteTags.
			JSONArray array = this.getJSONArray(0);
			if (array == null) {
				throw new RuntimeException(context.getAppContext().getString(R.string.exc_fun_error_arguments, funName, 1));
			}
			List<String> tags = new ArrayList<>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				tags.add(array.getString(i));
			}
			PushHelper.deleteTags(context.getContext(), tags);
			return true;
		}

	}

}
