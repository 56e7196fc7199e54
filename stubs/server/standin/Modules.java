package standin;

/** Every module's routes, registered on the server. */
class Modules {
    static void register(StandInServer s) {
        UserModule.register(s);
        LoginModule.register(s);
        CommonModule.register(s);
        BusinessModule.register(s);
        V1Module.register(s);
        ClueModule.register(s);
        NoticeModule.register(s);
        OperationCenterModule.register(s);
        ClassroomModule.register(s);
        AttendanceModule.register(s);
        StatisticsModule.register(s);
        NetworkDiskModule.register(s);
    }
}
