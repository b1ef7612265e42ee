/*
 * Pairs a settings category with its menu label; DataUtil.getSetTypes builds the ordered list and
 * getDetails switches on type to build that category's rows.
 */
package com.quatetec.starryskylive.ui.maincontent.data;

public class MainContentSetData {
    public String name;
    public SetType type;

    public MainContentSetData(SetType type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SetType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(SetType type) {
        this.type = type;
    }


    /**
     * Declaration order does not set menu order; getSetTypes chooses which values appear and
     * where.
     */
    public static enum SetType{
        Type_Personal,  //个人中心
        Type_Location,  //省份切换
        Type_DeCode, //播放解码
        Type_Upgrade, //升级检查
        Type_SelfBuild, //添加自建
        Type_StartCn, //启动频道
        Type_Other,//偏好设置
        Type_AboutUs,//关于我们
        Type_AppReset,//重置应用
        TYPE_HideGroup,//隐藏频道组
        TYPE_Official_Account,//客服

    }
}
