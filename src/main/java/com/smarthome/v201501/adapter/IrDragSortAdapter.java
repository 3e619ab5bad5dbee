/*
 * Backs an editable list of learned infrared commands. Each command's state value switches its row
 * between rename, drag-sort, delete-select and waiting-to-learn controls. Drag moves go through
 * move, which reorders the list and keeps the index values in on-screen order. Delete checkboxes
 * fill a shared list of at most 10 code IDs, which the owner reads with getDelList and empties
 * with clearDelList. The rename/learn button passes the command to the EditNameOnClickListener
 * supplied at construction.
 */
package com.smarthome.v201501.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.IrCustomCommand;

import java.util.ArrayList;

/**
 * 自定义学码commandListview上移下适配器
 *
 */
public class IrDragSortAdapter extends BaseAdapter
{
	/*activity*/
	private BaseActivity context;
	/*数据*/
	private ArrayList<IrCustomCommand> list;
	/*删除选中的命令ID集合*/
	private ArrayList<Integer> delList;
	/*当前删除选中的总数*/
	private int delLength;
	/**
	 * Callback that the owner implements to handle the rename/learn button of a row.
	 */
	public interface EditNameOnClickListener{
		public void editNameOnClick(IrCustomCommand command);
	}
	private EditNameOnClickListener listener;

	public IrDragSortAdapter(BaseActivity context, EditNameOnClickListener listener)
	{
		this.context = context;
		this.listener = listener;
		list = new ArrayList<IrCustomCommand>();
		// Both lists start empty, so counts and checkbox lookups work before setData is called.
		delList = new ArrayList<Integer>();
	}

	/** 设置数据 */
	public void setData(ArrayList<IrCustomCommand> list)
	{
		this.list = list;
	}
	
	/**
	 * Returns the adapter's own list object, so the caller's edits change what is shown.
	 */
	public ArrayList<IrCustomCommand> getData(){
		return list;
	}

	public void remove(IrCustomCommand item) {
		list.remove(item);
	}

	/**
	 * add(to, item) shifts the items at to and after it one place down. to may equal the current
	 * size.
	 */
	public void insert(IrCustomCommand item , int to) {
		list.add(to, item);
	}

	/**
	 * A drag move: the item at from goes to to, and each position from from to to keeps its index
	 * value, so the index values follow the shown order.
	 */
	public void move(int from, int to) {
		// Only positions lo to hi change during a move, so only their index values are saved and
		// later written back.
		int lo = Math.min(from, to);
		int hi = Math.max(from, to);
		int[] slots = new int[hi - lo + 1];
		for (int i = lo; i <= hi; i++) {
			slots[i - lo] = getItem(i).getIndex();
		}
		// Example: the list holds A, B, C, D with index values 10, 20, 30, 40, and move(1, 3) is
		// called. Slots hold 20, 30, 40. Removing B and inserting it at 3 gives A, C, D, B. The
		// write-back then gives C 20, D 30 and B 40.
		IrCustomCommand item = getItem(from);
		remove(item);
		insert(item, to);
		for (int i = lo; i <= hi; i++) {
			// Each index value goes back to its position, not to the item that held it, so the
			// index values follow the new order.
			getItem(i).setIndex(slots[i - lo]);
		}
	}

	public void updateItem(IrCustomCommand item) {
	}

	public ArrayList<Integer> getDelList(){
		return delList;
	}

	/**
	 * 清除删除选中id集合
	 */
	public void clearDelList(){
		delList.clear();
	}
	
	public int getCount()
	{
		return list.size();
	}

	public IrCustomCommand getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ir_drag_sort, parent, false);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.updateCode = (TextView) convertView.findViewById(R.id.tv_update);
			vh.editName = (EditText) convertView.findViewById(R.id.edit_name);
			vh.checkDel = (CheckBox) convertView.findViewById(R.id.del_check);
			vh.ivHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tvName.setText(getItem(position).getName());
		vh.tvTitle.setText(getItem(position).getName());
		// The edit box is refilled on every bind, so text left in a reused row is overwritten with
		// this command's name.
		vh.editName.setText(getItem(position).getName());
		/*修改命令 字符编辑*/
		vh.updateCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The command is looked up when the tap happens, using the position captured at
				// bind time.
				listener.editNameOnClick(getItem(position));
			}
		});


		/**
		 * 设置code显示状态
		 * 2：修改命名字符 3：拖动 4：删除选择 5：等待学码 其他：全部隐藏
		 */
		if(getItem(position).getState() == 2){
			// The rename and learn states share the same button and differ only in its label, so
			// the label is set again on every bind.
			vh.updateCode.setVisibility(View.VISIBLE);
			vh.updateCode.setText("修改");
			vh.checkDel.setVisibility(View.GONE);
			vh.ivHandle.setVisibility(View.GONE);
		}else if(getItem(position).getState() ==3){
			vh.ivHandle.setVisibility(View.VISIBLE);
			vh.updateCode.setVisibility(View.GONE);
			vh.checkDel.setVisibility(View.GONE);
		}else if(getItem(position).getState() == 4){
			vh.checkDel.setVisibility(View.VISIBLE);
			vh.updateCode.setVisibility(View.GONE);
			vh.ivHandle.setVisibility(View.GONE);
		}else if(getItem(position).getState() == 5){ /*等待学码状态*/
			vh.updateCode.setVisibility(View.VISIBLE);
			vh.updateCode.setText("学码");
			vh.checkDel.setVisibility(View.GONE);
			vh.ivHandle.setVisibility(View.GONE);
		}
		else{
			// Any other state hides all three controls, so a reused row never keeps controls left
			// over from another command.
			vh.updateCode.setVisibility(View.GONE);
			vh.checkDel.setVisibility(View.GONE);
			vh.ivHandle.setVisibility(View.GONE);
		}

		// The old listener is cleared first. Otherwise setChecked on a reused row would fire it
		// and add or remove the code ID of the row's previous command.
		vh.checkDel.setOnCheckedChangeListener(null);
		// The checkbox state is rebuilt from delList rather than kept in the view, so it survives
		// scrolling and row reuse.
		vh.checkDel.setChecked(delList.contains(getItem(position).getCodeID()));
		vh.checkDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				delListChanged(isChecked, getItem(position).getCodeID());
			}
		});
		return convertView;
	}

	/**
	 * 选中删除删除命令按钮时调用
	 * @param isChecked 状态
	 * @param id ID
	 *
	 */
	private void delListChanged(boolean isChecked, int id){
		/*选中按钮*/
		if(isChecked){
			/*当前删除ID集合为空*/
			if(delList.size() == 0){
				// The first selection is added without a duplicate check, because the list is
				// empty.
				delList.add(id);
			}else{
				/*当前删除id集合的长度小于最大的删除数目*/
				if(delList.size() < 10){
					/*如果重复就不加入集合，不是就加入*/
					for (Integer i : delList)
					{
						// A code ID already in the list returns early, so each ID is held once.
						if(id == i) return;
					}
					delList.add(id);
					/*大于最大删除数目*/
				}else{
					// With 10 IDs already held, nothing is added and the user is told the limit.
					context.showToast("一次最多删除10个命令");
				}
			}
			/*取消选中按钮*/
		}else{
			/*当前删除集合不为空，则移除对应id*/
			if(delList.size() != 0){
				for(int i =0; i < delList.size(); i++){
					if(id == delList.get(i)) {
						// delList.remove(i) takes i as an int index, so it removes the entry at
						// that position. Only the first match is removed, and the method then
						// returns.
						delList.remove(i);
						return;
					}
				}
			}
		}
	}

	class ViewHolder
	{
		TextView tvTitle;
		TextView tvName;
		TextView updateCode;
		EditText editName;
		CheckBox checkDel;
		ImageView ivHandle;
	}
}
