/*
 * Turns an error code from the camera platform into a user-facing string. Each known PlayerClient
 * constant maps to the string resource of the same name. Any other value falls back to a generic
 * label followed by the number.
 */
package com.smarthome.v201501.umeye;

import android.content.Context;

import com.Player.Core.PlayerClient;
import com.smarthome.v201501.R;

/**
 * 摄像头云平台登录/操作错误码对应的描述（PlayerClient.GetLastErrorEx的返回值）
 */
public class LoginStateCode {

	/**
	 * The context is used on every path to look up a resource, so it must not be null. The case
	 * labels must be compile-time constants with distinct values, or the switch does not compile.
	 */
	public static String GetDes(int code, Context context) {
		int id;
		// To support a new code, add a case here and a string resource with its text; a code with
		// no case still gets a readable message through default.
		switch (code) {
		case PlayerClient.NPC_D_MPI_MON_ERROR_SYS_ERROR:
			id = R.string.NPC_D_MPI_MON_ERROR_SYS_ERROR;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_CONNECT_FAIL:
			id = R.string.NPC_D_MPI_MON_ERROR_CONNECT_FAIL;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_CONNECTING:
			id = R.string.NPC_D_MPI_MON_ERROR_CONNECTING;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_CONNECTED:
			id = R.string.NPC_D_MPI_MON_ERROR_CONNECTED;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_USERID_ERROR:
			id = R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_USERPWD_ERROR:
			id = R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR:
			id = R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_ACCOUNT_LOGINED:
			id = R.string.NPC_D_MPI_MON_ERROR_ACCOUNT_LOGINED;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_ACCOUNT_NO_ACTIVE:
			id = R.string.NPC_D_MPI_MON_ERROR_ACCOUNT_NO_ACTIVE;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_ACCOUNT_HAVE_EXPIRED:
			id = R.string.NPC_D_MPI_MON_ERROR_ACCOUNT_HAVE_EXPIRED;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_ACCOUNT_DEBT_STOP:
			id = R.string.NPC_D_MPI_MON_ERROR_ACCOUNT_DEBT_STOP;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_REJECT_ACCESS:
			id = R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_ALLOC_RES_FAIL:
			id = R.string.NPC_D_MPI_MON_ERROR_ALLOC_RES_FAIL;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_NONSUP_VENDOR:
			id = R.string.NPC_D_MPI_MON_ERROR_NONSUP_VENDOR;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_NO_CONNECT_CAMERA:
			id = R.string.NPC_D_MPI_MON_ERROR_NO_CONNECT_CAMERA;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_CAMERA_OFFLINE:
			id = R.string.NPC_D_MPI_MON_ERROR_CAMERA_OFFLINE;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_TIMESECT_NOT_ALLOW_CAMERA:
			id = R.string.NPC_D_MPI_MON_ERROR_TIMESECT_NOT_ALLOW_CAMERA;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_FILE_NONENTITY:
			id = R.string.NPC_D_MPI_MON_ERROR_FILE_NONENTITY;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL:
			id = R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_EXEC_ORDER_RET_FAIL:
			id = R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_RET_FAIL;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_INNER_OP_FAIL:
			id = R.string.NPC_D_MPI_MON_ERROR_INNER_OP_FAIL;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_NO_PLAY:
			id = R.string.NPC_D_MPI_MON_ERROR_NO_PLAY;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_PLAYING:
			id = R.string.NPC_D_MPI_MON_ERROR_PLAYING;
			break;
		case PlayerClient.NPC_D_MPI_MON_ERROR_PLAY_FAIL:
			id = R.string.NPC_D_MPI_MON_ERROR_PLAY_FAIL;
			break;
		default:
			// 未知错误码：显示“错误码:数值”
			return context.getString(R.string.error_code) + ":" + code;
		}
		// Only known codes reach this line, because the default branch has already returned.
		return context.getString(id);
	}
}
