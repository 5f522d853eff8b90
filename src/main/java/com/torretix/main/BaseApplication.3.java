package com.torretix.main;

import android.app.Application;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.pojo.X2RemoteIpVo;
import com.torretix.main.pojo.X2RemoteVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseApplication extends Application {

	/**
	 * 把连续的命令分解成Z-ware的命令
	 */
	protected List<List<Integer>> convert2BusiByte(List<Integer> listZwarecommands) {
		List<List<Integer>> zwareCommList;
		// Fewer than two elements give an empty result, and up to eight are returned as one chunk
		// without scanning.
		if (listZwarecommands != null && listZwarecommands.size() > 1) {
			zwareCommList = new ArrayList<List<Integer>>();
			if (listZwarecommands.size() <= 8) {
				zwareCommList.add(listZwarecommands);
			} else {
				List<Integer> indexList = new ArrayList<Integer>();
				// The scan starts at 1 so a marker at index 0 never splits, and it stops early
				// enough that every marker has at least one element after it.
				for (int i = 1; i < listZwarecommands.size() - 3; i++) {
					if (listZwarecommands.get(i) == 0x00 && listZwarecommands.get(i + 1) == 0x46 && listZwarecommands.get(i + 2) == 0x00) {
						indexList.add(i);
					}
				}
				LogUtil.e("b>size====" + indexList.size());
				if (indexList.size() <= 0) {
					zwareCommList.add(listZwarecommands);
				} else {
					for (int i = 0; i < indexList.size(); i++) {
						if (i == 0) {
							int x = indexList.get(0);
							if (x < 0) {
								x = 0;
							}
							List<Integer> lastCommandList = null;
							if(indexList.size() == 1){
								lastCommandList = listZwarecommands.subList(x, listZwarecommands.size());
							}
							// Each chunk after the first begins at its marker. With 12 elements
							// and markers at 3 and 7, the chunks are [0,3), [3,7) and [7,12). They
							// are subList views, so the input must not be structurally changed
							// while they are used.
							zwareCommList.add(listZwarecommands.subList(0, x));
							if (lastCommandList != null) {
								zwareCommList.add(lastCommandList);
							}
						}
						if (i > 0 && i == indexList.size() - 1) {
							int start_ = indexList.get(i - 1);
							int end_ = indexList.get(i);
							if (end_ < 0) {
								end_ = 0;
							}
							zwareCommList.add(listZwarecommands.subList(start_, end_));
							zwareCommList.add(listZwarecommands.subList(indexList.get(i), listZwarecommands.size()));

						} else if (i > 0) {
							int start_ = indexList.get(i - 1);
							int end_ = indexList.get(i);
							if (end_ < 0) {
								end_ = 0;
							}
							zwareCommList.add(listZwarecommands.subList(start_, end_));
						}
					}
				}
			}
		} else {
			zwareCommList = new ArrayList<List<Integer>>();
		}
		return zwareCommList;
	}

	/**
	 * 根据电话号码获取备注
	 */
	private String getNickNameByList(List<ShareConfigEntity> listShareConfigEntity, String phonenumber, int shareid) {
		String nickName = "";
		if (null != listShareConfigEntity && !listShareConfigEntity.isEmpty()) {
			// A null number becomes "" so the equals call cannot throw.
			if (null == phonenumber)
				phonenumber = "";
			for (ShareConfigEntity tmpShareConfigEntity : listShareConfigEntity) {
				if (phonenumber.equals(tmpShareConfigEntity.getPhonenumber()) && tmpShareConfigEntity.getShareid() == shareid) {
					nickName = tmpShareConfigEntity.getNickName();
					break;
				}
			}
			// An empty nickname falls back to the name stored for the phone.
			if (RemoteUtils.isEmpty(nickName))
				nickName = RemoteUtils.getInstance().readNameByPhone(phonenumber);
			return nickName;
		} else {
			nickName = RemoteUtils.getInstance().readNameByPhone(phonenumber);
			return nickName;
		}
	}

	/**
	 * A match on the repeater id wins over the current remote's own id. Returns null when neither
	 * matches.
	 */
	protected X2RemoteIpVo findRemoteIpVoBy(List<X2RemoteIpVo> iremotesip, String repeateruuId, final X2RemoteVo nowRemoteVo) {
		for (X2RemoteIpVo vo : iremotesip) {
			if (vo.getDeviceid().equals(repeateruuId)) {
				return vo;
			}

		}
		for (X2RemoteIpVo vo : iremotesip) {
			if (vo.getDeviceid().equals(nowRemoteVo.getDeviceid())) {
				return vo;
			}
		}
		return null;
	}
}
