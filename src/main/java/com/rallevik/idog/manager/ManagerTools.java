/*
 * Turns a distance, a speed limit and an alert type code into a comma-separated sequence of
 * numeric voice-clip IDs, and turns an integer heading into a compass direction name. playVM first
 * spells the distance digit by digit into strDis, then maps the speed limit to bspeedId, then
 * picks a template by Wvoice and splices both values into it. strDis, bspeedId and playVoiceId are
 * instance fields overwritten on each call, so calls on one instance must not overlap. playVoiceId
 * is not reset before the Wvoice checks, so a Wvoice that matches no branch returns the previous
 * call's sequence.
 */
package com.rallevik.idog.manager;

public class ManagerTools {
	/**
	 * Indexed by a decimal digit: entry d is the clip ID spoken for digit d, so 0 gives 130 and 9
	 * gives 139.
	 */
	private int[] num = new int[] { 130, 131, 132, 133, 134, 135, 136, 137, 138,
			139 };// 数字对应
	private String playVoiceId = null;// String语音
	private String strDis = null;// 语音距离
	private String bspeedId = null;// 速度

	public String playVM(int Bfind, int Bfirst, int Bspeed, short Uindx,
			short wdis, int Wvoice) {

		// The digits come from the decimal text of wdis, so its length picks the branch: two,
		// three or four digits are spelled out, while one or five digits, or any negative value,
		// leave strDis empty.
		String wDis = String.valueOf(wdis);// 整数距离转为字符串
		int num0_, num1_, num2_, num3_;
		strDis = "";
		// 语音距离
		if (wdis >= 0) {
			if (wDis.length() == 4) {
				// Subtracting 48, the character code of '0', turns each character into its digit
				// value.
				num0_ = wDis.charAt(0) - 48;
				num1_ = wDis.charAt(1) - 48;
				num2_ = wDis.charAt(2) - 48;
				num3_ = wDis.charAt(3) - 48;

				// The eight checks differ in which lower digits are zero, so at most one assigns.
				// Example: wdis 1205 gives digits 1,2,0,5; only the num1_ != 0, num2_ == 0, num3_
				// != 0 case matches, producing 131,113,132,112,130,135.
				if (num0_ != 0 && num1_ == 0 && num2_ == 0 && num3_ == 0) {
					strDis = num[num0_] + "," + 113;
				}
				if (num0_ != 0 && num1_ == 0 && num2_ == 0 && num3_ != 0) {
					strDis = num[num0_] + "," + 113 + "," + num[num1_] + ","
							+ num[num3_];
				}
				if (num0_ != 0 && num1_ == 0 && num2_ != 0 && num3_ == 0) {
					strDis = num[num0_] + "," + 113 + "," + num[num1_] + ","
							+ num[num2_] + "," + 111;
				}
				if (num0_ != 0 && num1_ == 0 && num2_ != 0 && num3_ != 0) {
					strDis = num[num0_] + "," + 113 + "," + num[num1_] + ","
							+ num[num2_] + "," + 111 + "," + num[num3_];
				}
				if (num0_ != 0 && num1_ != 0 && num2_ == 0 && num3_ == 0) {
					strDis = num[num0_] + "," + 113 + "," + num[num1_] + ","
							+ 112;
				}
				if (num0_ != 0 && num1_ != 0 && num2_ == 0 && num3_ != 0) {
					strDis = num[num0_] + "," + 113 + "," + num[num1_] + ","
							+ 112 + "," + num[num2_] + "," + num[num3_];
				}
				if (num0_ != 0 && num1_ != 0 && num2_ != 0 && num3_ == 0) {
					strDis = num[num0_] + "," + 113 + "," + num[num1_] + ","
							+ 112 + "," + num[num2_] + "," + 111;
				}
				if (num0_ != 0 && num1_ != 0 && num2_ != 0 && num3_ != 0) {
					strDis = num[num0_] + "," + 113 + "," + num[num1_] + ","
							+ 112 + "," + num[num2_] + "," + 111 + ","
							+ num[num3_];
				}
			} else if (wDis.length() == 3) {
				int num0, num1, num2;
				num0 = wDis.charAt(0) - 48;
				num1 = wDis.charAt(1) - 48;
				num2 = wDis.charAt(2) - 48;
				if (num0 != 0 && num1 == 0 && num2 == 0) {
					strDis = num[num0] + "," + 112;
				}
				// Example: wdis 305 gives digits 3,0,5 and matches this case, producing
				// 133,112,130,135.
				if (num0 != 0 && num1 == 0 && num2 != 0) {
					strDis = num[num0] + "," + 112 + "," + num[num1] + ","
							+ num[num2];
				}
				if (num0 != 0 && num1 != 0 && num2 == 0) {
					strDis = num[num0] + "," + 112 + "," + num[num1] + ","
							+ 111;
				}
				if (num0 != 0 && num1 != 0 && num2 != 0) {
					strDis = num[num0] + "," + 112 + "," + num[num1] + ","
							+ 111 + "," + num[num2];
				}
			} else if (wDis.length() == 2) {
				int _num0, _num1;
				_num0 = wDis.charAt(0) - 48;
				_num1 = wDis.charAt(1) - 48;
				// Example: wdis 47 gives 134,111,137, and wdis 40 gives 134,111.
				if (_num0 != 0 && _num1 == 0) {
					strDis = num[_num0] + "," + 111;
				}
				if (_num0 != 0 && _num1 != 0) {
					strDis = num[_num0] + "," + 111 + "," + num[_num1];
				}

			} else {
				strDis = "";
			}

		}

		// 限制速度: 0, or a limit with no clip of its own, leaves bspeedId null
		bspeedId = null;
		if (Bspeed != 0) {
			// Only the ten multiples of ten from 30 to 120 have IDs, running from 13 to 22 in
			// steps of one; any other value, such as 35, leaves bspeedId null.
			switch (Bspeed) {
			case 30:
				bspeedId = "13";
				break;
			case 40:
				bspeedId = "14";
				break;
			case 50:
				bspeedId = "15";
				break;
			case 60:
				bspeedId = "16";
				break;
			case 70:
				bspeedId = "17";
				break;
			case 80:
				bspeedId = "18";
				break;
			case 90:
				bspeedId = "19";
				break;
			case 100:
				bspeedId = "20";
				break;
			case 110:
				bspeedId = "21";
				break;
			case 120:
				bspeedId = "22";
				break;
			}
		}

		// 根据语音类型拼接语音ID序列
		if (Bfind == 1) {
			// Wvoice 0 to 175 is matched in bands of 16 values and 176 to 243 by exact value.
			// Where strDis is empty, the templates that include it get an empty field, as in
			// 82,204,,116,211,1,...
			if (Wvoice >= 0 && Wvoice < 16) {
				// When bspeedId is null, concatenation writes the word null into the sequence; the
				// replaceAll after the checks removes it.
				playVoiceId = "82,204," + strDis + "," + "116,292" + ",1,"
						+ bspeedId + "," + 26;
			}
			if (Wvoice >= 16 && Wvoice < 32) {
				playVoiceId = "82,204," + strDis + ",116,208,210,1," + bspeedId
						+ "," + 26;
			}
			if (Wvoice >= 32 && Wvoice < 48) {
				playVoiceId = "82,4,212,1," + bspeedId + "," + 26;
			}
			if (Wvoice >= 48 && Wvoice < 64) {
				playVoiceId = "82,5,212,1," + bspeedId + "," + 26;
			}
			if (Wvoice >= 64 && Wvoice < 80) {
				playVoiceId = "82,204," + strDis + ",116,211,1," + bspeedId
						+ "," + 26;
			}
			if (Wvoice >= 80 && Wvoice < 96) {
				playVoiceId = "82,204," + strDis + ",116,212,1," + bspeedId
						+ "," + 26;
			}
			if (Wvoice >= 96 && Wvoice < 112) {
				// The 96–111 band and the exact values 189 and 192 return null.
				playVoiceId = null;
			}
			if (Wvoice >= 112 && Wvoice < 128) {
				// bspeedId appears twice here, after 214 and after 215, so both copies are removed
				// when it is null.
				playVoiceId = "82,204," + strDis + ",116,213,214," + bspeedId
						+ "," + 26 + ",215," + bspeedId + "," + 26;
			}
			if (Wvoice >= 128 && Wvoice < 144) {
				playVoiceId = "82,204," + strDis + ",116,208,213,214,"
						+ bspeedId + "," + 26 + ",215," + bspeedId + "," + 26;
			}
			if (Wvoice >= 144 && Wvoice < 160) {
				// The 144–159 and 160–175 bands build the same sequence, and it includes no
				// distance.
				playVoiceId = "82,8," + 1 + "," + bspeedId + "," + 26;
			}
			if (Wvoice >= 160 && Wvoice < 176) {
				playVoiceId = "82,8," + 1 + "," + bspeedId + "," + 26;
			}
			// From 176 on, no template includes the speed-limit part, so bspeedId does not affect
			// these results.
			if (Wvoice == 176) {
				playVoiceId = "82,204," + strDis + ",116,216,28";
			}
			if (Wvoice == 177) {
				playVoiceId = "82,204," + strDis + ",116,208,216,28";
			}
			if (Wvoice == 178) {
				playVoiceId = "82,204," + strDis + ",116,208,216,28";
			}
			if (Wvoice == 179) {
				playVoiceId = "82,204," + strDis + ",116,211,28";
			}
			if (Wvoice == 180) {
				playVoiceId = "82,204," + strDis + ",116,212,28";
			}
			if (Wvoice == 181) {
				playVoiceId = "82,204," + strDis + ",116,208,210,28";
			}
			if (Wvoice == 182) {
				playVoiceId = "82,204," + strDis + ",116,217,28";
			}
			if (Wvoice == 183) {
				playVoiceId = "82,8,28";
			}
			if (Wvoice == 184) {
				playVoiceId = "82,204,218,223,28";
			}
			if (Wvoice == 185) {
				playVoiceId = "82,204,219,223,28";
			}
			if (Wvoice == 186) {
				playVoiceId = "82,204,220,223,28";
			}
			if (Wvoice == 187) {
				playVoiceId = "82,204,221,223,28";
			}
			if (Wvoice == 188) {
				playVoiceId = "82,204,222,223,28";
			}
			if (Wvoice == 189) {
				playVoiceId = null;
			}
			if (Wvoice == 190) {
				playVoiceId = "82,204," + strDis + ",116,291,28";
			}
			if (Wvoice == 191) {
				playVoiceId = "82,204," + strDis + ",116,292,28";
			}
			if (Wvoice == 192) {
				playVoiceId = null;
			}
			if (Wvoice == 193) {
				playVoiceId = "82,204," + strDis + ",116,298";
			}
			if (Wvoice == 194) {
				playVoiceId = "82,204," + strDis + ",116,303,29";
			}
			if (Wvoice == 195) {
				playVoiceId = "82,204," + strDis + ",116,295,29";
			}
			if (Wvoice == 196) {
				playVoiceId = "82,204," + strDis + ",116,300,29";
			}
			if (Wvoice == 197) {
				playVoiceId = "82,204," + strDis + ",116,301,29";
			}
			if (Wvoice == 198) {
				playVoiceId = "82,204," + strDis + ",116,302,29";
			}
			if (Wvoice == 199) {
				playVoiceId = "82,38,29";
			}
			if (Wvoice == 200) {
				playVoiceId = "82,39,29";
			}
			if (Wvoice == 201) {
				playVoiceId = "82,40,29";
			}
			if (Wvoice == 202) {
				playVoiceId = "82,41,29";
			}
			if (Wvoice == 203) {
				playVoiceId = "82,204," + strDis + ",116,299";
			}
			if (Wvoice == 204) {
				playVoiceId = "82,204," + strDis + ",116,296,29";
			}
			if (Wvoice == 205) {
				playVoiceId = "82,224,29";
			}
			if (Wvoice == 206) {
				playVoiceId = "82,225,29";
			}
			if (Wvoice == 207) {
				playVoiceId = "82,226,29";
			}
			if (Wvoice == 208) {
				playVoiceId = "82,224,29";
			}
			if (Wvoice == 209) {
				playVoiceId = "82,204," + strDis + ",116,305,28";
			}
			if (Wvoice == 210) {
				playVoiceId = "82,204," + strDis + ",116,306,28";
			}
			if (Wvoice == 211) {
				playVoiceId = "82,204," + strDis + ",116,307,28";
			}
			if (Wvoice == 212) {
				playVoiceId = "82,204," + strDis + ",116,48,28";
			}
			if (Wvoice == 213) {
				playVoiceId = "82,204," + strDis + ",116,308,28";
			}
			if (Wvoice == 214) {
				playVoiceId = "82,204," + strDis + ",116,309,28";
			}
			if (Wvoice == 215) {
				playVoiceId = "82,204," + strDis + ",116,297,28";
			}
			if (Wvoice == 216) {
				playVoiceId = "82,204," + strDis + ",116,228,28";
			}
			if (Wvoice == 217) {
				playVoiceId = "82,204,229,28";
			}
			if (Wvoice == 218) {
				playVoiceId = "82,204,230,28";
			}
			if (Wvoice == 219) {
				playVoiceId = "82,204,231,28";
			}
			if (Wvoice == 220) {
				playVoiceId = "82,204,232,28";
			}
			if (Wvoice == 221) {
				playVoiceId = "82,204,233,28";
			}
			if (Wvoice == 222) {
				playVoiceId = "82,204,234,28";
			}
			if (Wvoice == 223) {
				playVoiceId = "82,204,235,28";
			}
			if (Wvoice == 224) {
				playVoiceId = "82,204," + strDis + ",116,236,29";
			}
			if (Wvoice == 225) {
				playVoiceId = "82,204," + strDis + ",116,237,29";
			}
			if (Wvoice == 226) {
				playVoiceId = "82,204," + strDis + ",116,238";
			}
			if (Wvoice == 227) {
				playVoiceId = "82,204," + strDis + ",116,239,28";
			}
			if (Wvoice == 228) {
				playVoiceId = "82,204," + strDis + ",116,240";
			}
			if (Wvoice == 229) {
				playVoiceId = "82,204," + strDis + ",116,241,28";
			}
			if (Wvoice == 230) {
				playVoiceId = "82,60,29";
			}
			if (Wvoice == 231) {
				playVoiceId = "82,61,29";
			}
			if (Wvoice == 232) {
				playVoiceId = "82,204," + strDis + ",116,243,29";
			}
			if (Wvoice == 233) {
				playVoiceId = "82,204,224,29";
			}
			if (Wvoice == 234) {
				playVoiceId = "82,204,245,29";
			}
			if (Wvoice == 235) {
				playVoiceId = "82,204,246,29";
			}
			if (Wvoice == 236) {
				playVoiceId = "82,204,247,29";
			}
			if (Wvoice == 237) {
				playVoiceId = "82,204,248,29";
			}
			if (Wvoice == 238) {
				playVoiceId = "82,204,249,29";
			}
			if (Wvoice == 239) {
				playVoiceId = "82,204,250,29";
			}
			if (Wvoice == 240) {
				playVoiceId = "82,204," + strDis + ",116,251";
			}
			if (Wvoice == 241) {
				playVoiceId = "82,204," + strDis + ",116,252";
			}
			if (Wvoice == 242) {
				playVoiceId = "82,204," + strDis + ",116,253";
			}
			if (Wvoice == 243) {
				playVoiceId = "82,204," + strDis + ",116,254";
			}
			// without a known limit the limit words and their number are left out
			if (bspeedId == null && playVoiceId != null)
				playVoiceId = playVoiceId.replaceAll("(,\\d+)?,null,26", "");
			return playVoiceId;
		} else {
			// Clearing the field here means a later call with an unmatched Wvoice returns null,
			// not an older sequence.
			playVoiceId = null;
			return playVoiceId;

		}

	}

	// 获取方向
	public String Direction(int nangle) {
		String fx = null;
		// && binds tighter than ||, so this tests (337.5, 360] or [0, 22.5]. Because nangle is an
		// int, each half-degree bound falls between whole degrees: 22 is north and 23 northeast,
		// 337 northwest and 338 north. Values below 0 or above 360 match no range and return null.
		if ((nangle) > 337.5 && (nangle) <= 360 || (nangle) >= 0
				&& (nangle) <= 22.5) {
			fx = "正北";
		}
		if ((nangle) > 22.5 && (nangle) <= 67.5) {
			fx = "东北";
		}
		if ((nangle) > 67.5 && (nangle) <= 112.5) {
			fx = "正东";
		}
		if ((nangle) > 112.5 && (nangle) <= 157.5) {
			fx = "东南";
		}
		if ((nangle) > 157.5 && (nangle) <= 202.5) {
			fx = "正南";
		}
		if ((nangle) > 202.5 && (nangle) <= 247.5) {
			fx = "西南";
		}
		if ((nangle) > 247.5 && (nangle) <= 292.5) {
			fx = "正西";
		}
		if ((nangle) > 292.5 && (nangle) <= 337.5) {
			fx = "西北";
		}

		return fx;
	}

}
