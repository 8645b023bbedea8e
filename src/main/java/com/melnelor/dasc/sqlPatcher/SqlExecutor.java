/*
 * Runs SQL patch scripts against a database chosen on the command line. It parses -u, -n, -p and
 * -h over built-in defaults and derives the platform name from the JDBC URL. Everything is then
 * passed to SqlScriptExecutor.dataInit(). Bad options print the help text instead of running.
 */
package com.melnelor.dasc.sqlPatcher;

public class SqlExecutor {


    public static void main(String[] args) {

        // 参数分配
        String url = "jdbc:mysql://vmhost.example:8784/dasc_test";
        String name = "root";
        String pass = "<DB_PASSWORD>";
        String path = "D:\\dist\\DASC\\branches\\2.10.6.RELEASE\\dasc-security\\dasc-service\\dasc-service-core\\src\\main\\resources\\patch";

        int index = 0;

        try {
            // Each option uses two slots: the inner index++ skips its value and the index++ after
            // the switch moves to the next option.
            while (index < args.length) {
                switch (args[index]) {
                    case "-u":
                        url = getOptionValue(args, index);
                        index++;
                        break;
                    case "-n":
                        name = getOptionValue(args, index);
                        index++;
                        break;
                    case "-p":
                        pass = getOptionValue(args, index);
                        index++;
                        break;
                    case "-h":
                        path = getOptionValue(args, index);
                        index++;
                        break;
                    default:
                        // Any unrecognised token, including a value with no option before it,
                        // prints help and returns without running scripts.
                        help();
                        return;
                }
                index++;
            }

            // 系统从url中解析出平台
            // jdbc:mysql://vmhost.example:8784/dasc_test
            String platform = determinePlatform(url);

            SqlScriptExecutor sqlScriptExecutor = new SqlScriptExecutor(url, name, pass, platform, path);
            sqlScriptExecutor.dataInit();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            help();
        }

    }

    private static String determinePlatform(String url) {
        return url.split(":")[1];
    }

    /**
     * Values must exist and must not start with "-", so a password beginning with "-" is rejected.
     */
    private static String getOptionValue(String[] args, int index) {
        if (index + 1 >= args.length) {
            throw new IllegalArgumentException();
        }
        String value = args[index + 1];
        if (value.startsWith("-")) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    private static void help() {
        System.out.println("参数错误\n" +
                "使用帮助：-u url -n username -p password -h path\n" +
                "\t-u url：数据库连接url，必填\n" +
                "\t-n username：数据库登录名，必填\n" +
                "\t-p password：数据库登录密码，必填\n" +
                "\t-h path：脚本存放路径，可选，可以是目录或者指定一个脚本文件，默认值为当前目录");
    }
}
