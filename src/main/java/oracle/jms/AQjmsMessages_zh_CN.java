/*
 * Supplies simplified-Chinese text for the AQ JMS provider's numbered messages, as a
 * ResourceBundle for the zh_CN locale. Each key is a numeric code stored as a string, and each
 * value is a message template. ResourceBundle lookup asks getContents for the static contents
 * table and then finds a template by its code. Templates with placeholders such as {0} and {1} use
 * java.text.MessageFormat pattern syntax, so a caller fills them with arguments after lookup.
 * Codes run from "101" to "257", with no entries between "210" and "220".
 */
package oracle.jms;

import java.util.ListResourceBundle;

/** 这些消息与 JMS 的 AQ 提供程序相关联 */

public class AQjmsMessages_zh_CN extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this to build its key-to-value lookup, so every message this bundle
   * can serve comes from the returned table. A key not found here, for example "215", goes to the
   * parent bundle if one is set, and otherwise getObject throws MissingResourceException.
   */
  @Override
  public Object[][] getContents()
  {
    // Returns the shared static array itself rather than a fresh copy, so every call hands back
    // the same rows.
    return contents;
  }

  /**
   * Each row pairs a String key with its template, and ListResourceBundle needs keys to be strings
   * and values to be non-null. Keys are code numbers written as strings, so a lookup must pass
   * "101" rather than 101. Placeholder indexes match argument positions. For instance, code "108"
   * takes the message type as {0} and the destination's payload type as {1}. Code "132" keeps the
   * limit 100 as literal text and takes only the actual property count as {0}. Code "206" places
   * the XA error as {0} and the Oracle error as {1}.
   */
  static final Object[][] contents =
  {
    {"101", "无效传输模式 {0}"},

    {"102", "功能不支持 {0}"},

    {"103", "方法应该由子类实施"},

    {"104", "必须指定消息有效负载"},

    {"105", "必须指定代理"},

    {"106", "在 JMSConnection 上不能有多个打开的会话"},

    {"107", "在 {0} 上不允许的操作"},

    {"108", "包含 {1} 类型的有效负载目标不允许 {0} 类型的消息"},

    {"109", "未找到类: {0}"},

    {"110", "属性 {0} 不可写"},

    {"111", "必须指定连接"},

    {"112", "连接无效"},

    {"113", "连接处于停止状态"},

    {"114", "连接已关闭"},

    {"115", "使用者已关闭"},

    {"116", "必须指定订户名"},

    {"117", "转换失败 - 属性类型无效"},

    {"118", "值无效"},

    {"119", "属性值无效"},

    {"120", "出队失败"},

    {"121", "必须指定 DestinationProperty"},

    {"122", "内部错误 {0}"},

    {"123", "时间间隔必须至少为 {0} 秒"},

    {"124", "出队模式无效"},

    {"125", "指定的队列无效"},

    {"126", "指定的主题无效"},

    {"127", "目标无效"},

    {"128", "导航模式无效"},

    {"129", "有效负载类型无效"},

    {"130", "JMS 队列不能启用多个使用者"},

    {"131", "会话已关闭"},

    {"132", "超出了属性的最大数量 (100), 消息具有 {0} 个属性"},

    {"133", "必须指定消息"},
    {"134", "必须指定名称"},
    {"135", "不支持驱动程序 {0}"},
    {"136", "有效负载工厂只能对 ADT 有效负载的目标指定"},
    {"137", "有效负载工厂必须对 ADT 有效负载的目标指定"},
    {"138", "制作者已关闭"},
    {"139", "必须指定属性名"},
    {"140", "系统属性无效"},
    {"141", "队列表无效"},
    {"142", "JMS 主题必须在启用多个使用者的队列表中创建"},
    {"143", "必须指定队列"},
    {"144", "JMS 队列无法在启用多个使用者的队列表中创建"},
    {"145", "接收者列表无效"},
    {"146", "注册失败"},
    {"147",
     "ReplyTo 目标类型无效, 或者使用了保留的 `JMSReplyTo' 代理名称, 或者存在带有 AQjmsDestination 的串行化错误"},
    {"148", "超过属性名大小"},
    {"149", "必须指定订户"},
    {"150", "属性不受支持"},
    {"151", "主题不得为 EXCEPTION 类型"},
    {"152", "访问模式无效"},
    {"153", "系统属性类型无效"},
    {"154", "队列偏差值无效"},
    {"155", "AQ 异常错误 {0}"},
    {"156", "类 {0} 无效"},
    {"157", "IO 异常错误 {0}"},
    {"158", "SQL 异常错误 {0}"},
    {"159", "选择器 {0} 无效"},
    {"160", "EOF 异常错误 {0}"},
    {"161", "MessageFormat 异常错误: {0}"},
    {"162", "消息不可读"},
    {"163", "消息不可写"},
    {"164", "无此类元素"},
    {"165", "超出了属性值的最大大小"},
    {"166", "必须指定主题"},
    {"167", "必须指定有效负载工厂或 Sql_data_class"},
    {"168", "无法同时指定有效负载工厂和 sql_data_class"},
    {"169", "Sql_data_class 不得为空"},
    {"170", "相关 messageID 无效"},
    {"171", "消息未定义为包含 {0}"},
    {"172", "存在多个队列表匹配查询 {0}"},
    {"173", "未找到队列表 {0}"},
    {"174", "必须为带有对象有效负载的队列指定类\n  使用 dequeue(deq_option, payload_fact) 或 dequeue(deq_option, sql_data_cl)"},
    {"175", "必须指定 DequeueOption "},
    {"176", "必须指定 EnqueueOption"},
    {"177", "有效负载类型无效: 对于原始有效负载队列使用 dequeue(deq_option)"},
    {"178", "队列名无效 - {0}"},
    {"179", "队列表名无效 - {0}"},
    {"180", "队列类型无效"},
    {"181", "wait_time 的值无效"},
    {"182", "存在多个匹配查询的队列"},
    {"183", "没有注册的 AQ 驱动程序"},
    {"184", "队列对象无效"},
    {"185", "必须指定 QueueProperty "},
    {"186", "必须指定 QueueTableProperty "},
    {"187", "必须指定队列表"},
    {"188", "QueueTable 对象无效"},
    {"189", "字节数组太小"},
    {"190", "未找到队列 {0}"},
    {"191", "sql_data_cl 必须是实施 SQLData 接口的类"},
    {"192", "可见性值无效"},
    {"193", "JMS 队列不包含 RAW 类型的有效负载"},
    {"194", "会话对象无效"},
    {"195", "对象类型无效: 对象必须实施 CustomDatum/OracleData 或 SQLData 接口"},
    {"196", "在 JMS 会话上的同一目标上不能有多个打开的 QueueBrowser"},
    {"197", "必须为远程订户指定代理地址"},
    {"198", "操作无效: 用于会话的授权消息监听程序集"},
    {"199", "消息的异步接收注册失败"},
    {"200", "必须指定目标"},
    {"201", "必须指定 recipient_list 的所有收件人"},
    {"202", "消息的异步接收注销失败"},
    {"203", "必须指定有效负载工厂"},
    {"204", "在 AQ JNI 层出现错误"},
    {"205", " 命名异常错误"},
    {"206", "XA 异常错误 XAError-{0} :: OracleError-{1} "},
    {"207", "JMS 异常错误 {0}"},
    {"208", "XML SQL 异常错误"},
    {"209", "XML SAX 异常错误"},
    {"210", "XML 语法分析异常错误"},
    {"220", "连接不再可用"},
    {"221", "连接池中的空闲物理数据库连接不可用"},
    {"222", "有效负载工厂类型无效"},
    {"223", "有效负载工厂对于带有 Sys.AnyData 有效负载的目标必须为空 - 请使用 typemap 替代"},
    {"224", "Typemap 无效 - 必须使用 SQLType/OraDataFactory 映射置入来从 Sys.AnyData 目标接收消息"},
    {"225", "JDBC 驱动程序无效 - 这一操作必须使用 OCI 驱动程序"},
    {"226", "仅限标头的消息不包含正文"},
    {"227", "在未处理的 JMS 会话上的提交请求非法"},
    {"228", "在未处理的 JMS 会话上的回退请求非法"},
    {"229", "必须指定 {0}"},
    {"230", "在具有活动的 TopicSubscriber 的持久预订上的操作非法"},
    {"231", "临时目标上的使用者必须属于创建该临时目标的同一个连接/会话"},
    {"232", "为 JMS 连接指定的用户/口令无效"},
    {"233", "没有提供所需的订户信息"},
    {"234", "当前的消息处理域不允许执行此操作"},
    {"235", "无法使用取消订阅方法链接持久订户名和主题。"},
    {"236", "OJMS 遇到无效的 OCI 句柄。"},
    {"237", "无法启动消息监听程序的线程。"},
    {"238", "在已处理的 JMS 会话上的恢复操作非法"},
    {"239", "在 XASession 上试图非法调用 {0} 方法。"},
    {"240", "在其他操作后试图非法调用 setClientID。"},
    {"241", "试图非法删除使用者正在使用的临时目标。"},
    {"242", "同时使用即时可见性和三阶段入队进程来使消息入队的尝试非法。"},
    {"243", "未找到主题 {0}"},
    {"244", "{0}对于分片队列是无效的操作。"},
    {"245", "JMS 流支持仅对分片队列可用。"},
    {"246", "JMS 流支持对于{0}驱动程序不可用。"},
    {"247", "JMS 流不支持 NON_PERSISTENT 消息传送。"},
    {"248", "在流已禁用时, 非法尝试使用 JMS 流 API。"},
    {"249", "输入流表示必须指定消息数据。"},
    {"250", "必须指定输出流以写入消息数据。"},
    {"251", "非法尝试同时使用写入方法和流 API 设置消息数据。"},
    {"252", "将流用于出队时, 非法尝试使用{0}读取数据。"},
    {"253", "具有非空 JMSMessageID 的消息上不允许操作{0}。"},
    {"254", "流未用于出队, 请使用标准 JMS API 来读取消息数据。"},
    {"255", "JMS 流支持在具有确认模式 Session.CLIENT_ACKNOWLEDGE 和 Session.SESSION_TRANSACTED 的会话中可用"},
    {"256", "jakarta.jms.Connection 的 stop() 超时。"},
    {"257", "jakarta.jms.MessageConsumer 的 receive(long timeout) 用时超过了在 java.sql.Connection 上配置的网络超时。"},



  };
}
