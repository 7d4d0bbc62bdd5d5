package com.gartevik.ve.common.http;

/**
 * Define webservicehelper issued request to send the web request interface，The contents of the interface including：
 * Function name、The function definition、The request parameters、The returned data
 * 
 * 
 */
public interface WebAPI {

	/** 
	 * 从服务器获取配置 <br>;
	 * 请求参数 key：返回值得key, 格式：key1,key2,key3 <br>;
	 * 返回 json 数据<br>;
	 */
	 public static final String LOAD_CONFIG_NEW = "/welcome/loadconfig";
	 /**
	  * Every value in this interface is a path that begins with a slash and has no host. The only
	  * exception is WEBSITE_URL.
	  */
	 public static final String LOAD_CONFIG_INFO = "/welcome/loadconfiginfo";
	/**
	 * 别名：1.1.1注册接口，<br>;
	 * 注册 请求参数（POST）：<br>; 
	 * . nickname：昵称 . email：邮箱 . password：电话号码 . lang：语言 . pwd：密码 <br>;
	 * 返回字段：session_id,公钥public_key <br>.
	 */
	public static final String REGISTER = "/welcome/register";
	/**
	 * 别名： 1.1.2登录接口<br>;
	 * 注册 请求参数（POST）：<br>; 
	 * . account：用户帐号，帐号可以是：邮箱 或 手机号码 或 Vid . password：密码 <br>;
	 * 返回字段：session_id,公钥public_key<br>;
	 */
	public static final String LOGIN = "/welcome/login";
	
	/**
	 * 使用验证机制 -- 获取对应语言列表
	 * 请求参数(URL上传)：
	   region：地区名称 
	   返回字段
	   lang：语言名称
	   
	 */
	public static final String All_LANG = "/welcome//getAllLanguage";
	

	
	/**
	 * 第三方登录接口
	 * openid：第三方id
	 * iconurl：头像地址
	 * sex：0:男 1：女
	 * nickname：昵称
	 * type：来源 (google|facebook|twitter)
	 */
	public static final String THIRDPARTY = "/welcome/threelogin";
	
	/**
	 * 注册新接口
	 * nickname：昵称
	 * email：邮箱
	 * password：电话号码
	 * pwd：密码
	 * timezone
	 */
	public static final String REGISTERNEW = "/welcome/regNew";
	/**
	 * 别名：1.1.3获取语言列表接口
	 * 获取语言列表 请求参数（GET）： 
	 * region：地区 country：国家
	 * 返回字段：lang:语言包
	 */

	public static final String LANG_LIST = "/welcome/langlist";
	/**
	 * 别名：1.1.4获取国家列表接口
	 * 获取国家列表 请求参数（GET）： 
	 * •country：国家
	 * cc_code：国码 
	 * 返回字段：
	 * •country：国家名称
	 * •cc_code：国码
	 */
	public static final String COUNTRY_LIST = "/welcome/countrylist";
	/**
	 * 别名：1.1.5翻译目标语言列表
	 * 获取翻译目标语言列表 请求参数（GET）： 
	 * •lang：语言
	 * 返回字段：
	 * •lang：语言名称 
	 * •parent_path：父路径 
	 * •child ：子节点
	 */
	public static final String TRANSLATE_LANG = "/welcome/translatelang";
	/**
	 * These are separate paths from TRANSLATE_LANG, and they are mixed case.
	 */
	public static final String SOURCE_LANG = "/welcome/getSourceLanguage";
	public static final String TARGET_LANG = "/welcome/getTargetLanguage";
	
	/*
	 * 请求参数（POST）：
	 * account：用户帐号，帐号可以是：邮箱 或 手机号码或者用户ID
	 * timezone：时区
	 * lang：语言
	 */
	public static final String FETCHPWD = "/welcome/forgetpwd2";

	/**
	 * 别名：1.1.8设置新密码
	 * 设置新密码
	 * 请求参数（POST）：
	 * account：用户帐号，帐号可以是：邮箱 或 手机号码
	 * timezone：时区
	 * lang：语言
	 * pwd：密码 
	 */
	public static final String SET_NEWPASSWORD = "/welcome/forgetpwd3";
	/**
	 * 别名：1.1.9获取语言版本控制信息接口
	 * 请求参数（GET）：
	 */
	public static final String VERIFY_INFO = "/welcome/userinfoverify";
	
	/**
	 * The path is mixed case (getPstn). URI paths are case-sensitive, so keep the case exactly as
	 * written.
	 */
	public static final String GET_PSDN = "/welcome/getPstn";
	
	public static final String INSTALLORUPDATE = "/welcome/install";
	
	/**
	 * 3.1客户信息接口
	 *获取用户信息 
	 *请求参数（POST）：无 
	 *返回字段： 
	 *•sys_id：系统id 
	 *•account：用户名 
	 *•portrait：头像 
	 *•gender：性别 
	 *•birthdate：生日 
	 *•display_id：显示id 
	 *•loc_map_id：地图id 
	 *•loc_city：地址 
	 *•status：账号状态 
	 *•level：账号等级
	 */
	public static final String GET_USERINFO = "/user/getuserinfo";
	
	/**
	 * 获取手机通话业务余额,单位：秒 
	 * 返回余额balance
	 */
	public static final String GET_BALANCE = "/user/getbalance";
	/**
	 获取手机通话业务余额,根据通话时长,单位：秒 
	operating_fee：运营费
	interconnect_fee：互联通讯费
	 */
	public static final String GET_BALANCE_DURATION = "/user/getbalancebycall";
	public static final String MODIFY_USERINFO = "/user/edituserinfo";
	/**
	 * 可检索的反馈信息
	 * 获取合作翻译反馈问题列表
	start：起始ID
	size：条数
	nickname：用户昵称
	account：用户account
	email账号的邮箱或电话国际区号
	 */
	public static final String PARTNER_FEED_BACK = "/user/partnerfeedback";
	/**
	 * 获取联系人列表接口
	 * 获取联系人列表 
	 */
	public static final String GET_CONTACTLIST = "/addressbook/getcontactlist";
	/**
	 * 联系人详细信息接口
	 * 获取联系人详细信息 
	 * vid：用户vid
	 */
	public static final String GET_CONTACTDETAIL = "/addressbook/getcontactinfo";
	/**
	 * 修改联系人信息接口
	 * 修改联系人信息
	 * 请求参数（POST）：
	 * vid：用户vid 
	 */
	public static final String EDIT_CONTACT = "/addressbook/editcontact";
	
	public static final String ADD_CONTACTS_WITH_PHONE_NUM = "/addressbook/addcontactbytelephone";
	
	/**
	 * This path ends in delblacklist, like DELETE_TRANSLATOR_FROM_BLACKLIST, but sits under
	 * /addressbook rather than /user. Check the prefix when tracing calls.
	 */
	public static final String DEL_CONTACTS_FROM_BLACKLIST = "/addressbook/delblacklist";
	/**
	 * 添加联系人接口
	 * 添加联系人
	 * 请求参数（POST）：
	 * vid：用户vid
	 */
	public static final String ADD_CONTACT = "/addressbook/addcontact";
	public static final String ONLINE_LIST = "/addressbook/onlinelist";
	public static final String SYNC_PHONE = "/addressbook/syncphone";
	
	/**
	 * 添加联系人号码接口
	 * 添加联系人号码
	 * 请求参数（POST）：
	 *  vid：联系人vid
	 *  phone_no：联系人电话号码
	 */
	public static final String ADD_CONTACTS_NUM = "/addressbook/addcontactnum";
	/**
	 * 编辑联系人号码接口
	 * 编辑联系人号码
	 * 请求参数（POST）：
	 *  vid：联系人vid
	 *  old_pno：原联系人号码请求参数说
	 *  new_pno：新联系人号码
	 */
	public static final String EDIT_CONTACT_NUM = "/addressbook/editcontactnum";
	
	/**
	 * 删除联系人号码接口
	 * 删除联系人号码
	 * 请求参数（POST）：
	 *  vid：联系人vid
	 *  phone_no：电话号码
	 */
	public static final String DEL_CONTACTS_NUM = "/addressbook/delcontactnum";
	/**
	 * 添加本地联系人到黑名单接口
	 * 添加本地联系人到黑名单 
	 * 请求参数（POST）：
	 * vid:vid
	 */
	public static final String ADD_CONTACTS_TO_BLACKLIST = "/addressbook/addblacklist";
	/**
	 * 联系人列表接口
	 * 删除联系人
	 * 请求参数（POST）
	 * vid:vid
	 */
	public static final String DELETE_CONTACT = "/addressbook/delcontact";
	
	public static final String COUPON_LIST = "/user/getcouponlist";
	
	/**
	 * 无忧账号验证接口
	 * 无忧账号验证 
	 * 请求参数（POST）：
	 * duration：时长
	 */
	public static final String SEND_VERIFY_ACCOUNT_EMAIL = "/user/bindcardemail";
	
	/**
	 * This path lives under /user. The forgetpwd paths live under /welcome.
	 */
	public static final String RESET_PASSWORD = "/user/changepwd";
	//搜索联系人列表
	public static final String SEARCH_CONTACT = "/user/searchuser";
	/**
	 * 无忧账号解绑接口
	 * 无忧账号解绑
	 * 请求参数（POST）：
	 * account：账号
	 */
	public static final String DELETE_TURN_ACCOUNT = "/user/delbindcard";
	
	/**
	 * 绑定无忧账号接口
	 * 绑定无忧账号 
	 * 请求参数（POST）：
	 * account：账号
	 */
	public static final String BIND_CARD_LIST = "/user/bindcardlist";
	
	public static final String BIND_CARD_PAYPAL = "/user/bindcardpaypal";
	/**
	 * 添加无忧账号到黑名单
	 * 添加无忧账号到黑名单
	 * 请求（POST）：
	 * targetaccount：目标账号
	 */
	public static final String ADD_TRANSLATOR_TO_BLACKLIST = "/user/addblacklist";
	
	public static final String CHAT_UPMEETIMG = "/user/upmeetimg";
	public static final String CHAT_UPMEETVOICE = "/user/upmeetvoice";
	/**
	 * 从黑名单中删除接口
	 * 从黑名单中删除 
	 * 请求（POST）：
	 * targetaccount：目标账号
	 */
	public static final String DELETE_TRANSLATOR_FROM_BLACKLIST = "/user/delblacklist";
	/**
	 * 获得黑名单翻译接口
	 * 获得黑名单翻译 
	 */
	public static final String GET_TRANSLATOR_BLACKLIST = "/user/getblacklist";
	/**
	 * GET_COLLECT_TRANSLATOR_LIST, DELET_COLLECT_TRANSLATOR and ADD_COLLECT_TRANSLATOR share the
	 * /user/...collect stem.
	 */
	public static final String GET_COLLECT_TRANSLATOR_LIST = "/user/getcollect";
	public static final String DELET_COLLECT_TRANSLATOR = "/user/delcollect";
	public static final String ADD_COLLECT_TRANSLATOR = "/user/addcollect";
	/**
	 * 获取指定目标用户的黑名单情况
	 * targetaccount：目标账号
	 */
	public static final String GET_TRANSLATOR_BLACKINFO = "/user/getblackinfo";
	/**
	 * 	连线翻译接口
	 *	返回字段：
	 *	返回数据：
	 *	•fee：费用 float 类型
	 *	•gold：金币 float 类型
	 *	•ccy：货币单位
	 *	•gold_ccy：金币单位
	 */
	public static final String PAY_BY_CREDIT = "/user/v1/webuser/paySubmit";
	
	/**
	 * 1.2.1.登出接口<br>
	 * 登出 请求参数（POST）：<br>;
	 * 返回字段：session_id,公钥public_key .
	 * 注意：此时在请求头中应包含 session_id 和 public_key，参考 2.3 节内容。
	 */
	public static final String LOGOUT = "/user/logout";

	/**
	 * 请求参数（POST）：<br>
	 */
	public static final String TURN_TO_CARD = "/user/turntocard";
	/**
	 * 会议纪要付费接口
	 * 请求参数（POST）：
		vid：目标id
	 */
	public static final String MEET_RECORD_COST_INFO = "/user/meetrecordcostinfo";
	/**
	 * TURN_TO_ACCOUNT pairs with TURN_TO_CARD under /user.
	 */
	public static final String TURN_TO_ACCOUNT = "/user/turntoaccount";

	/**
	 * 	通话历史
	 *	请求参数（ POST）：无
	 *	返回字段：
	 *•remain_gold：剩余金币
	 *•ccy：货币单位
	 *•gold_ccy：金币单位
	 */
	public static final String GET_CALLHISTORY = "/cdr/getcdrlist";

	public static final String GET_CALLHISTORY_DETAIL = "/cdr/getcdrinfo";
	
	public static final String DELETE_CALLHISTORY = "/cdr/delcdr";
	
	/**
	 * 推广
	 * 	请求参数（ POST）：无
	 *	返回字段：
	 *recommend：推广码
	 */
	
	public static final String PROMOTION_CODE = "/user/getpromotioncode";
	/**
	 * 下拉刷新接口<br>
	 * 通过此接口来获取合作翻译列表，同时获取合作翻译的基本信息 <br>; 
	 * 请求参数（GET）： <br>;
	 * •local：是否是本地搜索 <br> • lat：维度 <br>• lon：精度 <br>•dis：搜索区域 <br>•lang：语言 <br>•start：起始ID <br>•num：显示条数<br>;
	 * 返回字段：合作翻译的信息<br>; 
	 */
	public static final String GET_TRANSLATORLIST = "/partner/getpartnerlist";
	/**
	 * These share the /partner prefix with GET_TRANSLATORLIST and SEARCH_TRANSLATOR.
	 */
	public static final String LOCAL_INFO = "/partner/localinfo";
	public static final String LOCAL_LIST = "/partner/locallist";
	/**
	 * 通过语音或文字输入合作翻译姓名，进行搜索 <br>; 
	 * 请求参数（GET）： •nickname：合作翻译姓名 <br>
	 */
	public static final String SEARCH_TRANSLATOR = "/partner/search";
	/**
	 * 返回指定合作翻译的个人信息 请求参数（GET）：<br>; •target：合作翻译id <br>
	 */
	public static final String GET_TRANSLATORINFO = "/partner/getpartnerinfo";
	/**
	 * 获得合作翻译的个人信息 <br>;·
	 * 请求参数（GET）：<br>;
	 */
	public static final String GET_PARTNER_INFO = "/user/getpartnerinfo";
	/**
	 * getMylang and updateMylang are mixed case. Keep them exact.
	 */
	public static final String GET_MY_LANG = "/user/getMylang";
	public static final String UPDATE_MY_LANG = "/user/updateMylang";
	/**
	 * This is distinct from GET_PARTNER_INFO (/user) and GET_TRANSLATORINFO (/partner). All three
	 * are separate paths.
	 */
	public static final String GET_OTHER_PARTNERINFO = "/user/getotherpartnerinfo";
	/**
	 * The constant names differ from their paths (getpartnerbalance, partnerservlist). Search by
	 * path value when matching server calls.
	 */
	public static final String TRANSLATOR_COMMISSION = "/user/getpartnerbalance";
	public static final String TRANSLATOR_COMMISSION_HISTORY = "/user/partnerservlist";
	/**
	 * TEMP_PHOTO_LIST and DEL_TEMP_PHOTO both build on uploadpartnerphoto, with get and del
	 * prefixes.
	 */
	public static final String UPLOAD_PARTNERPHOTO = "/user/uploadpartnerphoto";
	public static final String TEMP_PHOTO_LIST = "/user/getuploadpartnerphoto";
	public static final String DEL_TEMP_PHOTO = "/user/deluploadpartnerphoto";
	/**
	 * 商品价格 金币为单位 请求参数（POST）：
	 */
	public static final String ORDER_PRICE = "/order/price";
	
	/** 优惠券输入 */
	public static final String INPUT_COUPON = "/user/coupon";
	
	/** 金币充值 */
	public static final String PAY_CREATE = "/order/create";
	
	/**
	 * This sits under /user, while PAY_CREATE and PAY_VERIFY sit under /order.
	 */
	public static final String PAY_QUERYORDER = "/user/queryorder";
	
	
	
	public static final String PAY_VERIFY = "/order/check";
	
	/**
	 * 服务器下发列表
	请求参数（GET）：
	•country：国家名称
	 */
	public static final String REQUEST_SERVER_LIST = "/welcome/server";

	/**
	 * 	创建支付宝订单
	 * 请求参数
	 *service
	partner
	out_trade_no
	subject
	payment_type
	seller_id
	total_fee
	body
	it_b_pay
	notify_url
	return_url
	 */
	public static final String CREAT_PAY_EORDER = "/user/createorder";
	public static final String USER_GEI_ENCOURAGE_GOLD = "/user/reward";
	/**
	 * Unlike the other constants, this is a full address with scheme and host and a trailing
	 * slash. Joining it onto a base path would repeat the host.
	 */
	public static final String WEBSITE_URL = "http://m.company.example/";
	/**
	 * This is under /cdr with the call-history paths, not under /user with TRANSLATOR_EVALUATION.
	 */
	public static final String GET_EVALUATIONINFO = "/cdr/evaluationinfo";
	/**
	 * TRANSLATOR_EVALUATION and USER_EVALUATE_TRANSLATOR hold the same path, so a response match
	 * cannot tell them apart.
	 */
	public static final String TRANSLATOR_EVALUATION = "/user/evaluation";
	public static final String USER_EVALUATE_TRANSLATOR = "/user/evaluation";
	
	
	/**
	 * 邀请好友信息接口
	 * 请求参数（POST）：
	 * •account：邮箱或者电话
	 * isjupush：是否推送（0：否 1：是）
	 * senderphone：发送者电话
	 * source：来自（0：email 1：sms）
	 */
	public static final String STAT_INVITE = "/stat/invite";
	/**
	 * SMS checking and sending are under /welcome, next to the registration paths.
	 */
	public static final String CHECKREGSMS = "/welcome/checkRegSms";
	public static final String SENDSMS = "/welcome/sendsms";


	/**
	 * The numbering matches FETCHPWD (forgetpwd2) and SET_NEWPASSWORD (forgetpwd3). All three are
	 * separate paths under /welcome.
	 */
	public static final String SEND_FORGETVERIFYCODE = "/welcome/forgetpwd1";

	/**
	 * The list and detail paths pair as noticelist and noticeinfo.
	 */
	public static final String SYSTEM_NOTIFICATION = "/user/noticelist";

	public static final String SYSTEM_NOTIFICATION_DETAIL = "/user/noticeinfo";
}
