/*
 * Lists messages the server has pushed before, with a title and time per row. onCreate sets up the
 * BaseActivity title bar, shows a waiting dialog and requests the list. The response handler
 * closes the dialog, then either swaps in the returned list and refreshes the adapter, or shows
 * the server's error message as a toast.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.activity.BaseActivity;
import com.zenvobex.epma.product.zj.aqi.bean.SystemMessageDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息：服务器推送过的消息列表（标题、日期）
 */
public class SystemMessageActivity extends BaseActivity {

	/**
	 * A field initializer runs during construction, so this holds the activity itself.
	 */
	Context CONTEXT = this;
	ListView listView;
	List<SystemMessageDto> messages = new ArrayList<SystemMessageDto>();
	/**
	 * The adapter reads the messages field on every call, so assigning a new list there and
	 * notifying is enough.
	 */
	MessageAdapter adapter = new MessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message);
		tvTitle.setText("系统消息");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.listview_system_message);
		listView.setAdapter(adapter);
		// OnResult closes this dialog first, whatever the outcome.
		ComDialogTools.showWaittingDialog(CONTEXT);
		fpiAsyncHttpClientService.searchPushed(searchPushedHandler);
	}

	ArrayListHttpResponseHandler<SystemMessageDto> searchPushedHandler = new ArrayListHttpResponseHandler<SystemMessageDto>(
			SystemMessageDto.class) {

		@Override
		protected void OnResult(TaskResult<List<SystemMessageDto>> result) {
			ComDialogTools.closeWaittingDialog();
			// Only code 1 with data counts as success. Otherwise any error message is shown; with
			// no message, the old list stays without a notice.
			if (result.getCode() == 1 && result.getData() != null) {
				// The list is replaced, not copied, so the adapter reads the server's list
				// directly.
				messages = result.getData();
				adapter.notifyDataSetChanged();
			} else if (result.getErrorMsg() != null) {
				showToastMsg(CONTEXT, result.getErrorMsg());
			}
		}
	};

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and both texts are set on every call, so no old row's text
			// remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.system_message_list_item, parent, false);
			}
			SystemMessageDto dto = messages.get(position);
			((TextView) convertView
					.findViewById(R.id.title_system_message_list_item))
					.setText(dto.getTitle());
			((TextView) convertView
					.findViewById(R.id.date_system_message_list_item))
					.setText(dto.getTime());
			return convertView;
		}
	}
}
