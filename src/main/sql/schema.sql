-- Schema of BASE CHANTIERS, in its plainest form: the tables and views that the app's SQL names,
-- with the columns that it reads and writes, and the reference lists that its screens switch on.

CREATE TABLE Utilisateurs (
    UserID INT PRIMARY KEY,
    Login NVARCHAR(50) NOT NULL,
    MotDePasse NVARCHAR(50) NOT NULL,
    Nom NVARCHAR(50),
    Prenom NVARCHAR(50),
    Fonction NVARCHAR(50),
    Agence NVARCHAR(50)
);

CREATE TABLE TypeActivite (
    IdTypeActivite INT PRIMARY KEY,
    LibelleTypeActivite NVARCHAR(50) NOT NULL
);

CREATE TABLE Activite (
    IdActivite INT PRIMARY KEY,
    UserID INT NOT NULL,
    IdTypeActivite INT NOT NULL,
    IdChantier INT,
    DateDebutActivite DATETIME NOT NULL,
    DateFinActivite DATETIME NOT NULL,
    IdEnseigne INT,
    VilleID INT,
    RaisonSoc NVARCHAR(100),
    Commentaires NVARCHAR(500),
    IdStatutActivite INT
);

CREATE TABLE VAgenceVille (
    Agence NVARCHAR(50) NOT NULL,
    VilleID INT NOT NULL,
    Departement NVARCHAR(3),
    Villes_Libelle NVARCHAR(50)
);

CREATE TABLE VEnseigne (
    IdEnseigne INT PRIMARY KEY,
    Typesociete_Libelle NVARCHAR(50),
    Groupement_Libelle NVARCHAR(50),
    Enseigne_Libelle NVARCHAR(50)
);

CREATE TABLE VChantier (
    IdChantier INT PRIMARY KEY,
    NoBC NVARCHAR(20),
    Agence NVARCHAR(50),
    NoClient NVARCHAR(20),
    RaisonSociale NVARCHAR(100),
    Enseigne_Libelle NVARCHAR(50),
    Villes_Libelle NVARCHAR(50),
    Departement NVARCHAR(3),
    VilleID INT,
    IdEnseigne INT,
    S_LibelleEtat_Chantier NVARCHAR(30)
);

CREATE TABLE VAbsence (
    UserID INT NOT NULL,
    DateDeb DATETIME NOT NULL,
    DateFin DATETIME NOT NULL,
    IdTypeAbsence INT NOT NULL,
    LibelleTypeAbsence NVARCHAR(50),
    Commentaires NVARCHAR(500)
);

CREATE TABLE VIntervention (
    IdIntervention INT PRIMARY KEY,
    UserID INT NOT NULL,
    Date_Debut_Inter DATETIME NOT NULL,
    Date_Fin_Inter DATETIME NOT NULL,
    IdTypeIntervention INT NOT NULL,
    LibelleTypeIntervention NVARCHAR(50),
    Villes_Libelle NVARCHAR(50),
    IdChantier INT,
    IdEnseigne INT,
    VilleID INT,
    RaisonSociale NVARCHAR(100),
    Commentaires NVARCHAR(500)
);

CREATE TABLE CraHebdo (
    IdCraHebdo INT PRIMARY KEY,
    UserID INT NOT NULL,
    Annee INT NOT NULL,
    Mois NVARCHAR(20) NOT NULL,
    Semaine INT NOT NULL,
    HeuresDeclarees FLOAT,
    DateModifUser DATETIME
);

-- One row a week: its year, month, number, first day (Monday) and last day (Sunday).
CREATE TABLE Calendrier_Technique (
    Annee INT NOT NULL,
    Mois NVARCHAR(20) NOT NULL,
    Semaine INT NOT NULL,
    Jour_Debut DATE NOT NULL,
    Jour_Fin DATE NOT NULL
);

CREATE VIEW VActivite AS
SELECT a.IdActivite, a.UserID, a.IdStatutActivite, a.DateDebutActivite, a.DateFinActivite, a.IdTypeActivite,
       t.LibelleTypeActivite,
       (SELECT MAX(v.Villes_Libelle) FROM VAgenceVille v WHERE v.VilleID = a.VilleID) AS Villes_Libelle,
       a.IdChantier, a.IdEnseigne, a.VilleID, a.RaisonSoc, a.Commentaires
FROM Activite a JOIN TypeActivite t ON t.IdTypeActivite = a.IdTypeActivite;

-- Types 1, 4, 5 and 13 are not counted in the week's hours.
INSERT INTO TypeActivite (IdTypeActivite, LibelleTypeActivite) VALUES
    (1, 'Trajet domicile'),
    (2, 'Trajet inter chantier'),
    (3, 'SAV'),
    (4, 'Reste à l''hôtel'),
    (5, 'Visite client'),
    (6, 'Cablâge - Installation'),
    (7, 'Mise en service'),
    (8, 'Formation client'),
    (9, 'Finalisation'),
    (10, 'Autre'),
    (11, 'Prévisite'),
    (12, 'CSAV'),
    (13, 'Pause'),
    (14, 'Lancement chantier'),
    (15, 'Administratif bureau'),
    (16, 'Audit client'),
    (17, 'Audit'),
    (18, 'Hotline'),
    (19, 'Test produit'),
    (20, 'Participation formation'),
    (21, 'Formation interne'),
    (22, 'Accompagnement commercial'),
    (23, 'Suivi de chantier');
