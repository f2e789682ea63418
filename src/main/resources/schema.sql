-- H2 schema of the exchange module, run at start; IF NOT EXISTS lets a file database restart cleanly.
CREATE SCHEMA IF NOT EXISTS db_xtypt;

-- topology nodes (TXtTpjg)
CREATE TABLE IF NOT EXISTS db_xtypt.t_xt_tpjg (
    c_bh varchar(64) PRIMARY KEY,
    c_jdmc varchar(255),
    c_sjjdbh varchar(64),
    c_csjhmc varchar(255),
    c_ssdw varchar(64),
    n_sswx integer,
    n_zt integer,
    d_cjsj timestamp,
    d_xgsj timestamp
);

-- systems deployed on a node (TXtJdxx)
CREATE TABLE IF NOT EXISTS db_xtypt.t_xt_jdxx (
    c_bh varchar(64) PRIMARY KEY,
    c_jdbh varchar(64),
    c_bsmc varchar(255),
    d_cjsj timestamp,
    d_xgsj timestamp
);

-- node transfer strategies (TXtJdcscl)
CREATE TABLE IF NOT EXISTS db_xtypt.t_xt_jdcscl (
    c_bh varchar(64) PRIMARY KEY,
    c_dqjd varchar(64),
    c_mdjd varchar(64),
    c_cscl varchar(32),
    dt_create_time timestamp,
    dt_update_time timestamp,
    c_bz varchar(1000),
    n_yx integer,
    c_bh_fszy varchar(64),
    c_bh_jszy varchar(64)
);

-- strategy details (TXtJdcsclXq)
CREATE TABLE IF NOT EXISTS db_xtypt.t_xt_jdcscl_xq (
    c_bh varchar(64) PRIMARY KEY,
    c_bh_jdcscl varchar(64),
    c_send_ip varchar(255),
    n_send_port integer,
    c_send_path varchar(1000),
    c_send_username varchar(255),
    c_send_password varchar(255),
    c_receive_ip varchar(255),
    n_receive_port integer,
    c_receive_path varchar(1000),
    c_receive_username varchar(255),
    c_receive_password varchar(255),
    n_dd integer
);

-- FTP servers of a strategy (TXtJdcsclFtp)
CREATE TABLE IF NOT EXISTS db_xtypt.t_xt_jdcscl_ftp (
    c_bh varchar(64) PRIMARY KEY,
    c_bh_jdcscl varchar(64),
    c_send_ftp_ip varchar(255),
    n_send_ftp_port integer,
    c_send_ftp_username varchar(255),
    c_send_ftp_password varchar(255),
    c_receive_ftp_ip varchar(255),
    n_receive_ftp_port integer,
    c_receive_ftp_username varchar(255),
    c_receive_ftp_password varchar(255)
);

-- resources and their parameters (Zy, Zycs; read by ZyDao)
CREATE TABLE IF NOT EXISTS db_xtypt.t_si_zy (
    c_bh varchar(64) PRIMARY KEY,
    n_lx integer,
    c_zymc varchar(255),
    d_cjsj timestamp,
    d_zhxgsj timestamp,
    n_zyyt integer,
    c_sspt varchar(64)
);

CREATE TABLE IF NOT EXISTS db_xtypt.t_si_zycs (
    c_bh varchar(64) PRIMARY KEY,
    c_bh_zy varchar(64),
    c_csmc varchar(255),
    c_csz varchar(1000),
    c_cslx varchar(64),
    c_csms varchar(1000),
    c_csxsmc varchar(255),
    n_sx integer
);

-- units and unit types (read by DataSetUtils.getDwlxByCorpId)
CREATE TABLE IF NOT EXISTS db_xtypt.t_si_dw (
    c_bh varchar(64) PRIMARY KEY,
    c_bh_dw varchar(64),
    c_dwlx varchar(64)
);

CREATE TABLE IF NOT EXISTS db_xtypt.t_si_dwlx (
    c_bh varchar(64) PRIMARY KEY,
    c_dwlx_mc varchar(255)
);

-- transfer monitoring (t_log_*)
CREATE TABLE IF NOT EXISTS db_xtypt.t_log_ptcs (
    c_bh VARCHAR(32) PRIMARY KEY,
    n_csfx INT,
    n_cszt INT,
    c_fsjd VARCHAR(100),
    c_jsjd VARCHAR(100),
    n_wjdx BIGINT,
    dt_kssj TIMESTAMP,
    dt_jssj TIMESTAMP,
    c_jljd VARCHAR(100),
    c_sjbs VARCHAR(300),
    c_ysjd VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS db_xtypt.t_log_gzxx (
    c_bh VARCHAR(32) PRIMARY KEY,
    c_sjbs VARCHAR(300),
    c_ptcsbh VARCHAR(32),
    c_jd VARCHAR(100),
    n_zt INT,
    dt_sj TIMESTAMP,
    c_bz VARCHAR(2000)
);
